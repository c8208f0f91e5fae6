package com.naver.plug.cafe.ui.profile;

import com.naver.glink.android.sdk.Glink;

/**
 * Forwards each login result to the CafeInfoView it was created with, through onLoggedIn.
 */
final class CafeInfoLoggedInListener implements Glink.OnLoggedInListener {
    private final CafeInfoView owner;

    private CafeInfoLoggedInListener(CafeInfoView owner) {
        this.owner = owner;
    }

    public static Glink.OnLoggedInListener create(CafeInfoView owner) {
        return new CafeInfoLoggedInListener(owner);
    }

    @Override
    public void onLoggedIn(boolean loggedIn) {
        this.owner.onLoggedIn(loggedIn);
    }
}
