package com.naver.plug.cafe.ui.profile;

import com.naver.glink.android.sdk.Glink;

/**
 * Forwards each login result to the ProfileFragment it was created with, through onLoggedIn.
 */
final class ProfileLoggedInListener implements Glink.OnLoggedInListener {
    private final ProfileFragment owner;

    private ProfileLoggedInListener(ProfileFragment owner) {
        this.owner = owner;
    }

    public static Glink.OnLoggedInListener create(ProfileFragment owner) {
        return new ProfileLoggedInListener(owner);
    }

    @Override
    public void onLoggedIn(boolean loggedIn) {
        this.owner.onLoggedIn(loggedIn);
    }
}
