package com.naver.plug.cafe.ui.profile;

/**
 * Passes the edit dialog's changed flag to the owning ProfileFragment through access$4200.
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
        ProfileFragment.access$4200(this.owner, updated);
    }
}
