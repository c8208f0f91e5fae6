package com.naver.plug.cafe.ui.profile;

import android.view.View;

/**
 * Holds no state, so one shared instance is used. The clicked view is passed to
 * ProfileFragment.access$3700.
 */
final class LogoutButtonClickListener implements View.OnClickListener {
    private static final LogoutButtonClickListener INSTANCE = new LogoutButtonClickListener();

    private LogoutButtonClickListener() {
    }

    public static View.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(View view) {
        ProfileFragment.access$3700(view);
    }
}
