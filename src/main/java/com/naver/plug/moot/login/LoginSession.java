package com.naver.plug.moot.login;

import android.text.TextUtils;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.login.LoginPreferences;

/**
 * The signed-in moot user, as kept in LoginPreferences.
 */
public class LoginSession {

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(getSessionToken());
    }

    public static int getUserNo() {
        return LoginPreferences.getUserNo(GlinkSdk.getContext());
    }

    /**
     * The user number as the upload API names it.
     */
    public static int getUserId() {
        return getUserNo();
    }

    public static String getSessionToken() {
        return LoginPreferences.getToken(GlinkSdk.getContext());
    }

    public static String getDeviceId() {
        return LoginPreferences.getDeviceId(GlinkSdk.getContext());
    }
}
