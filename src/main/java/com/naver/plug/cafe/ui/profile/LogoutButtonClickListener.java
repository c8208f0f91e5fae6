package com.naver.plug.cafe.ui.profile;

import android.view.View;

import com.naver.plug.cafe.ui.navigation.SdkNavigator;

/**
 * Holds no state, so one shared instance is used. ProfileFragment's back button uses it to go
 * back.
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
        SdkNavigator.closeLastChildTab();
    }
}
