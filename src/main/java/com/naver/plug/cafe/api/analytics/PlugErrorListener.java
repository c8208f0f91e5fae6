/*
 * A single shared error callback with an empty onError, passed alongside NullResponseListener when
 * logout fires its Moot request, so errors there are ignored.
 */
package com.naver.plug.cafe.api.analytics;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootRequestListener;

final class PlugErrorListener implements MootRequestListener {
    private static final PlugErrorListener instance = new PlugErrorListener();

    private PlugErrorListener() {
    }

    public static MootRequestListener getInstance() {
        return instance;
    }

    @Override
    public void onError(PlugError plugError) {
    }
}
