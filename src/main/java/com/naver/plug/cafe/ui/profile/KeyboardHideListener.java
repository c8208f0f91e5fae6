package com.naver.plug.cafe.ui.profile;

/**
 * When CafeInfoView fires its callback, this calls ProfileFragment.reload on the owner.
 */
final class KeyboardHideListener implements CafeInfoView.Callback {
    private final ProfileFragment owner;

    private KeyboardHideListener(ProfileFragment owner) {
        this.owner = owner;
    }

    public static CafeInfoView.Callback create(ProfileFragment owner) {
        return new KeyboardHideListener(owner);
    }

    @Override
    public void onCallback() {
        this.owner.reload();
    }
}
