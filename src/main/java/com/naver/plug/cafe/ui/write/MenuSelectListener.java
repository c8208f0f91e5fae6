/*
 * Passes a menu chosen through MenuHelper to the static WriteActivity.onMenuSelected, together
 * with the activity that create fixed.
 */
package com.naver.plug.cafe.ui.write;

import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.articles.MenuHelper;

final class MenuSelectListener implements MenuHelper.MenuSelectCallback {
    private final WriteActivity activity;

    private MenuSelectListener(WriteActivity activity) {
        this.activity = activity;
    }

    public static MenuHelper.MenuSelectCallback create(WriteActivity activity) {
        return new MenuSelectListener(activity);
    }

    @Override
    public void onMenuSelected(Menu menu) {
        WriteActivity.onMenuSelected(activity, menu);
    }
}
