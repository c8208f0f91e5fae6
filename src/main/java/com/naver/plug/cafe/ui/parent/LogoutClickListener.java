/*
 * Handles the error panel's logout button by logging out at once and then posting a LogoutRunnable
 * through GlinkSdk.post to restart the SDK.
 */
package com.naver.plug.cafe.ui.parent;

import android.view.View;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.login.LoginManager;
import com.naver.plug.cafe.util.SafeClickListener;

class LogoutClickListener extends SafeClickListener {

    /**
     * Read by LogoutRunnable to get the context.
     */
    final ErrorViewFragment fragment;

    LogoutClickListener(ErrorViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSafeClick(View v) {
        LoginManager.getInstance().logout(fragment.getContext());
        GlinkSdk.post(LogoutRunnable.wrap(this));
    }
}
