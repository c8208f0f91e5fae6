package com.upload.sdk.android.core.model.response;

import com.a.a.a.a.model.ResourceEntry;
import com.upload.sdk.android.core.common.RequestException;
import com.upload.sdk.android.core.common.RequestType;

/**
 * A parsed reply. verify() refuses, without retry, a reply that says its request failed.
 */
public abstract class ResponseBody {

    private RequestType requestType;

    public abstract boolean isCompleted();

    /**
     * The uploaded resource the reply names, if any.
     */
    public ResourceEntry getResult() {
        return null;
    }

    public ResponseBody forRequestType(RequestType requestType) {
        this.requestType = requestType;
        return this;
    }

    public void verify() {
        if (!isCompleted()) {
            throw new RequestException(requestType + " Failed. " + this);
        }
    }
}
