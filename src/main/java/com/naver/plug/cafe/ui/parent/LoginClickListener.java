/*
 * Handles the error panel's login button by starting a login whose callback retries the fragment,
 * and does nothing if already logged in.
 */
package com.naver.plug.cafe.ui.parent;

import android.view.View;

import com.naver.plug.cafe.login.LoginManager;
import com.naver.plug.cafe.util.SafeClickListener;

class LoginClickListener extends SafeClickListener {

    /**
     * Package-visible so LoginCallbackWrapper can reach the fragment.
     */
    final ErrorViewFragment fragment;

    LoginClickListener(ErrorViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSafeClick(View v) {
        if (!LoginManager.getInstance().isLoggedIn(fragment.getContext())) {
            LoginManager.getInstance().login(fragment.getContext(), LoginCallbackWrapper.wrap(this)).execute();
        }
    }
}
