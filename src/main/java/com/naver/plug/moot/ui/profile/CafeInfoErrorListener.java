/*
 * Request error callback that holds a LogoutConfirmListener and forwards each PlugError to its
 * onRequestError method unchanged.
 */
package com.naver.plug.moot.ui.profile;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootRequestListener;

final class CafeInfoErrorListener implements MootRequestListener {
    private final LogoutConfirmListener owner;

    private CafeInfoErrorListener(LogoutConfirmListener owner) {
        this.owner = owner;
    }

    public static MootRequestListener create(LogoutConfirmListener owner) {
        return new CafeInfoErrorListener(owner);
    }

    @Override
    public void onError(PlugError error) {
        owner.onRequestError(error);
    }
}
