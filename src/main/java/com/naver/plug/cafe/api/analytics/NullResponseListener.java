/*
 * A single shared Volley listener whose onResponse is empty, so every response is discarded;
 * logout's Moot branch passes it.
 */
package com.naver.plug.cafe.api.analytics;

import com.android.volley.Response;

final class NullResponseListener implements Response.Listener {
    private static final NullResponseListener instance = new NullResponseListener();

    private NullResponseListener() {
    }

    public static Response.Listener getInstance() {
        return instance;
    }

    @Override
    public void onResponse(Object obj) {
    }
}
