package com.naver.plug.core.api;

import com.naver.plug.core.model.BaseModel;

/**
 * Base of every model a request returns. A reply may carry an error block in its body
 * ({"error": {"errorCode": n, "errorMessage": "..."}}) while the request itself succeeds.
 */
public class Response extends BaseModel {
    private PlugError error;
    private transient String tag;

    public PlugError getError() {
        return error;
    }

    public void setError(PlugError error) {
        this.error = error;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
