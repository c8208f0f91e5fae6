package com.naver.plug.core.api.request;

import android.content.Context;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;

/**
 * Keeps the last successful response of the request it creates, under a key
 * (getCacheKey(); one entry). execute answers from the cache while the key is unchanged, unless the
 * cache is skipped.
 */
public abstract class CacheRequest<T extends Response> {
    private T cachedResponse;
    private String cachedKey;

    public abstract Request<T> createRequest();

    protected String getCacheKey() {
        return "";
    }

    public T getCachedResponse() {
        return cachedResponse;
    }

    public void setCachedResponse(T response) {
        cachedResponse = response;
        cachedKey = response == null ? null : getCacheKey();
    }

    public void execute(Context context, RequestListener<T> listener) {
        execute(context, true, listener);
    }

    /**
     * @param useCache false always sends the request (and refreshes the cache)
     */
    public void execute(Context context, boolean useCache, final RequestListener<T> listener) {
        if (useCache && cachedResponse != null && getCacheKey().equals(cachedKey)) {
            if (listener != null) {
                listener.onSuccess(cachedResponse);
                listener.onFinally(cachedResponse, null);
            }
            return;
        }
        final String key = getCacheKey();
        createRequest().execute(context, new RequestListener<T>() {
            @Override
            public void onSuccess(T response) {
                if (response != null && response.getError() == null) {
                    cachedResponse = response;
                    cachedKey = key;
                }
                if (listener != null) {
                    listener.onSuccess(response);
                }
            }

            @Override
            public void onFailure(PlugError error) {
                if (listener != null) {
                    listener.onFailure(error);
                }
            }

            @Override
            public void onFinally(T response, PlugError error) {
                if (listener != null) {
                    listener.onFinally(response, error);
                }
            }
        });
    }
}
