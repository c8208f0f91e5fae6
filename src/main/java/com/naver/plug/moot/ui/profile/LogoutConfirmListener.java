/*
 * Confirms logout from the profile edit dialog: a positive answer sends the server logout through
 * MootApi, and both the success callback and onRequestError end in the fragment's performLogout,
 * which signs out locally and closes the dialog.
 */
package com.naver.plug.moot.ui.profile;

import android.content.DialogInterface;

import com.naver.plug.cafe.ui.AlertDialogFragment;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootApi;

class LogoutConfirmListener extends AlertDialogFragment.DialogListener {
    final ProfileEditFragment fragment;

    LogoutConfirmListener(ProfileEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPositive(DialogInterface dialog, int which) {
        // the local logout runs whether the server call succeeds or fails
        MootApi.logout(response -> fragment.performLogout(), CafeInfoErrorListener.create(this));
    }

    void onRequestError(PlugError error) {
        fragment.performLogout();
    }
}
