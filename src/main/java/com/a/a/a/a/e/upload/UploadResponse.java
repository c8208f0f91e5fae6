/*
 * Pairs a parsed response body with its request type and the transfer stats of the HTTP exchange;
 * UploadRequest.execute returns it. isCompleted and getResult simply ask the body.
 */
package com.a.a.a.a.e.upload;

import com.upload.sdk.android.core.common.RequestType;
import com.a.a.a.a.model.ResourceEntry;
import com.a.a.a.a.model.TransferStats;
import com.upload.sdk.android.core.model.response.ResponseBody;

public class UploadResponse<T extends ResponseBody> {
    private RequestType requestType;
    private T responseBody;
    private TransferStats fileDataTransferInfo;

    public UploadResponse(RequestType requestType, T responseBody, TransferStats fileDataTransferInfo) {
        this.requestType = requestType;
        this.responseBody = responseBody;
        this.fileDataTransferInfo = fileDataTransferInfo;
    }

    public T getResponseBody() {
        return responseBody;
    }

    public TransferStats getFileDataTransferInfo() {
        return fileDataTransferInfo;
    }

    /**
     * The body must be non-null, or both this method and getResult throw a NullPointerException.
     */
    public boolean isCompleted() {
        return this.responseBody.isCompleted();
    }

    public ResourceEntry getResult() {
        return this.responseBody.getResult();
    }

    @Override
    public String toString() {
        return UploadResponse.class.getSimpleName() + "[" +
                "requestType=" + requestType + ", " +
                "responseBody=" + responseBody + ", " +
                "fileDataTransferInfo=" + fileDataTransferInfo + "]";
    }
}
