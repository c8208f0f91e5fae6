package com.naver.plug.cafe.ui.profile;

import com.naver.glink.android.sdk.Glink;

/**
 * Forwards each login result to the CafeInfoView$1 it was created with, through access$3700.
 */
final class CafeInfoLoggedInListener implements Glink.OnLoggedInListener {
    private final CafeInfoView$1 owner;

    private CafeInfoLoggedInListener(CafeInfoView$1 owner) {
        this.owner = owner;
    }

    public static Glink.OnLoggedInListener create(CafeInfoView$1 owner) {
        return new CafeInfoLoggedInListener(owner);
    }

    @Override
    public void onLoggedIn(boolean loggedIn) {
        CafeInfoView$1.access$3700(this.owner, loggedIn);
    }
}
