package com.naver.plug.core.api.request;

import android.content.Context;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the last successful response of the request it creates, under a key
 * (getCacheKey(); one entry). execute answers from the cache while the key is unchanged, unless the
 * cache is skipped. Callers that ask while the request of the same key is in flight wait for its
 * answer, in the order they asked.
 */
public abstract class CacheRequest<T extends Response> {
    private T cachedResponse;
    private String cachedKey;
    private List<RequestListener<T>> waiting;
    private String waitingKey;

    public abstract Request<T> createRequest();

    protected String getCacheKey() {
        return "";
    }

    public T getCachedResponse() {
        return cachedResponse;
    }

    /** Setting the cache also forgets a request in flight: the next execute sends a fresh one. */
    public void setCachedResponse(T response) {
        cachedResponse = response;
        cachedKey = response == null ? null : getCacheKey();
        waiting = null;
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
        if (useCache && waiting != null && key.equals(waitingKey)) {
            waiting.add(listener);
            return;
        }
        final List<RequestListener<T>> listeners = new ArrayList<>();
        listeners.add(listener);
        waiting = listeners;
        waitingKey = key;
        createRequest().execute(context, new RequestListener<T>() {
            @Override
            public void onSuccess(T response) {
                done();
                if (response != null && response.getError() == null) {
                    cachedResponse = response;
                    cachedKey = key;
                }
                for (RequestListener<T> l : listeners) {
                    if (l != null) {
                        l.onSuccess(response);
                    }
                }
            }

            @Override
            public void onFailure(PlugError error) {
                done();
                for (RequestListener<T> l : listeners) {
                    if (l != null) {
                        l.onFailure(error);
                    }
                }
            }

            @Override
            public void onFinally(T response, PlugError error) {
                for (RequestListener<T> l : listeners) {
                    if (l != null) {
                        l.onFinally(response, error);
                    }
                }
            }

            private void done() {
                if (waiting == listeners) {
                    waiting = null;
                }
            }
        });
    }
}
