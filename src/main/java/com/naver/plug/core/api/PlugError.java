package com.naver.plug.core.api;

import android.text.TextUtils;

import com.naver.plug.core.model.BaseModel;

/**
 * An error of a request: the server's error block, or a local one (no network, unreadable reply).
 * The server sends the codes below in {"error": {"errorCode": n, "errorMessage": "..."}}.
 */
public class PlugError extends BaseModel {
    /** No network connection; the request was not sent. */
    public static final int NETWORK_ERROR = -1;
    /** The reply could not be read, or the request failed without a reply. */
    public static final int UNKNOWN_ERROR = -2;

    public static final int NEED_LOGIN = 10001;
    public static final int NEED_JOIN = 10002;
    public static final int PENDING_JOIN = 10003;
    public static final int NEED_AGREE_TERMS = 10004;
    public static final int CLOSED_MEMBER = 10005;

    public int errorCode;
    public String errorMessage;

    public PlugError() {
    }

    public PlugError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /** A login is missing or expired (HTTP 401 counts as one). */
    public boolean isLoginError() {
        return errorCode == NEED_LOGIN || errorCode == 401;
    }

    public boolean isCloseMemberError() {
        return errorCode == CLOSED_MEMBER;
    }

    public boolean isPendingJoinError() {
        return errorCode == PENDING_JOIN;
    }

    public boolean isNeedJoinError() {
        return errorCode == NEED_JOIN;
    }

    public boolean isAgreeTermsError() {
        return errorCode == NEED_AGREE_TERMS;
    }

    public boolean hasErrorMessage() {
        return !TextUtils.isEmpty(errorMessage);
    }

    @Override
    public String toString() {
        return "PlugError(" + errorCode + ", " + errorMessage + ")";
    }
}
