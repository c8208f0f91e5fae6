package com.naver.plug.cafe.ui.profile;

/**
 * Passes the edit dialog's changed flag to the owning ProfileFragment through onProfileDismissed.
 */
final class ProfileDismissForwarder implements ProfileEditDialog.DismissListener {
    private final ProfileFragment owner;

    private ProfileDismissForwarder(ProfileFragment owner) {
        this.owner = owner;
    }

    public static ProfileEditDialog.DismissListener create(ProfileFragment owner) {
        return new ProfileDismissForwarder(owner);
    }

    @Override
    public void onProfileDismissed(boolean updated) {
        this.owner.onProfileDismissed(updated);
    }
}
