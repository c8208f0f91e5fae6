/*
 * Login callback that always calls the fragment's retry once login ends; the success flag is
 * ignored.
 */
package com.naver.plug.cafe.ui.parent;

import com.naver.glink.android.sdk.Glink;

final class LoginCallbackWrapper implements Glink.OnLoggedInListener {

    private final LoginClickListener owner;

    private LoginCallbackWrapper(LoginClickListener owner) {
        this.owner = owner;
    }

    public static Glink.OnLoggedInListener wrap(LoginClickListener owner) {
        return new LoginCallbackWrapper(owner);
    }

    @Override
    public void onLoggedIn(boolean success) {
        owner.fragment.retry();
    }
}
