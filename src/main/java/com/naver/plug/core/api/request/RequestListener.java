package com.naver.plug.core.api.request;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;

/**
 * Result of a request, on the main thread. onSuccess or onFailure runs first, then onFinally
 * (with a null error after a success, a null response after a failure).
 */
public abstract class RequestListener<T extends Response> {
    public void onSuccess(T response) {
    }

    public void onFailure(PlugError error) {
    }

    public void onFinally(T response, PlugError error) {
    }
}
