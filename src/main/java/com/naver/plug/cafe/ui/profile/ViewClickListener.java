package com.naver.plug.cafe.ui.profile;

import android.view.View;

import com.naver.plug.cafe.ui.navigation.SdkNavigator;

/**
 * Holds no state, so one shared instance serves every view. The back button of
 * ProfileArticlesFragment uses it to go back.
 */
final class ViewClickListener implements View.OnClickListener {
    private static final ViewClickListener INSTANCE = new ViewClickListener();

    private ViewClickListener() {
    }

    public static View.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(View view) {
        SdkNavigator.closeLastChildTab();
    }
}
