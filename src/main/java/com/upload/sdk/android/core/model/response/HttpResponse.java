package com.upload.sdk.android.core.model.response;

import com.a.a.a.a.model.TransferStats;

/**
 * Status code and text of one reply, with the stats of the body that was sent (null without one).
 */
public class HttpResponse {

    private final int code;
    private final String body;
    private final TransferStats fileDataTransferInfo;

    public HttpResponse(int code, String body, TransferStats fileDataTransferInfo) {
        this.code = code;
        this.body = body;
        this.fileDataTransferInfo = fileDataTransferInfo;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }

    public TransferStats getFileDataTransferInfo() {
        return fileDataTransferInfo;
    }

    public boolean isCompleted() {
        return code >= 200 && code < 300;
    }

    @Override
    public String toString() {
        return HttpResponse.class.getSimpleName() + "{code=" + code + ", body=" + body + "}";
    }
}
