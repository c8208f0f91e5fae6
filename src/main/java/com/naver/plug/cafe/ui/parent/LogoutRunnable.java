/*
 * The deferred second step of logout, which calls GlinkSdk.restart with the fragment's context and
 * true.
 */
package com.naver.plug.cafe.ui.parent;

import com.naver.glink.android.sdk.GlinkSdk;

final class LogoutRunnable implements Runnable {

    private final LogoutClickListener owner;

    private LogoutRunnable(LogoutClickListener owner) {
        this.owner = owner;
    }

    public static Runnable wrap(LogoutClickListener owner) {
        return new LogoutRunnable(owner);
    }

    @Override
    public void run() {
        GlinkSdk.restart(owner.fragment.getContext(), true);
    }
}
