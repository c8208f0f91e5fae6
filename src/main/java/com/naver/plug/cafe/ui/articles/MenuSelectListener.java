package com.naver.plug.cafe.ui.articles;

import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.navigation.SdkNavigator;

/**
 * Holds no state, so one shared instance serves every caller: it opens the chosen menu's board.
 */
final class MenuSelectListener implements MenuHelper.MenuSelectCallback {
    private static final MenuSelectListener INSTANCE = new MenuSelectListener();

    private MenuSelectListener() {
    }

    public static MenuHelper.MenuSelectCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public void onMenuSelected(Menu menu) {
        SdkNavigator.openArticles(menu.getMenuId(), true, false);
    }
}
