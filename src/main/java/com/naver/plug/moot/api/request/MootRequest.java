/*
 * Wraps a core Request so its outcome reaches two separate callbacks, a Volley-style success
 * listener and a MootRequestListener, instead of one RequestListener. execute starts the wrapped
 * request and returns this same wrapper, so the caller can keep it and later cancel the call in
 * flight.
 */
package com.naver.plug.moot.api.request;

import android.content.Context;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

/**
 * A moot call in flight. The response goes to a Volley-style success listener and the error to a
 * MootRequestListener; cancel() drops both.
 */
public class MootRequest<T extends Response> {
    private final Request<T> request;

    MootRequest(Request<T> request) {
        this.request = request;
    }

    MootRequest<T> execute(Context context, final com.android.volley.Response.Listener<T> listener,
                           final MootRequestListener errorListener) {
        request.execute(context, new RequestListener<T>() {
            @Override
            public void onSuccess(T response) {
                // Either listener may be null, and that outcome is then dropped without any other
                // notice.
                if (listener != null) {
                    listener.onResponse(response);
                }
            }

            @Override
            public void onFailure(PlugError error) {
                if (errorListener != null) {
                    errorListener.onError(error);
                }
            }
        });
        return this;
    }

    public void cancel() {
        request.cancel();
    }
}
