package com.naver.plug.core.api.request;

import android.content.Context;

import com.naver.plug.core.api.Response;

/**
 * A request that does nothing: returned where a call has no request for the given type.
 */
public class NullRequest<T extends Response> extends Request<T> {
    private NullRequest() {
        super(new RequestBuilder<T>());
    }

    public static <T extends Response> Request<T> nullRequest() {
        return new NullRequest<T>();
    }

    @Override
    public void execute(Context context, RequestListener<T> listener) {
    }
}
