package com.naver.plug.cafe.ui.profile;

import com.naver.glink.android.sdk.Glink;

/**
 * Forwards each login result to the ProfileFragment$7 it was created with, through access$3700.
 */
final class ProfileLoggedInListener implements Glink.OnLoggedInListener {
    private final ProfileFragment$7 owner;

    private ProfileLoggedInListener(ProfileFragment$7 owner) {
        this.owner = owner;
    }

    public static Glink.OnLoggedInListener create(ProfileFragment$7 owner) {
        return new ProfileLoggedInListener(owner);
    }

    @Override
    public void onLoggedIn(boolean loggedIn) {
        ProfileFragment$7.access$3700(this.owner, loggedIn);
    }
}
