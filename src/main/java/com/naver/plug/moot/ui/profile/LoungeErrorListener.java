/*
 * Stateless singleton that passes every lounge request error to the static
 * CafeInfoFragment.onLoungeError. It holds no fragment, so one instance can serve every request.
 */
package com.naver.plug.moot.ui.profile;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootRequestListener;

/**
 * One shared instance for lounge load errors.
 */
final class LoungeErrorListener implements MootRequestListener {
    private static final LoungeErrorListener INSTANCE = new LoungeErrorListener();

    private LoungeErrorListener() {
    }

    public static MootRequestListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onError(PlugError error) {
        CafeInfoFragment.onLoungeError(error);
    }
}
