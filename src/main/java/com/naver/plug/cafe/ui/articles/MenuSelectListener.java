package com.naver.plug.cafe.ui.articles;

import com.naver.plug.cafe.model.Menu;

/**
 * Holds no state, so one shared instance serves every caller and simply forwards to the static
 * selectMenu.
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
        ArticleListFragment2.MenuButtonClickListener.selectMenu(menu);
    }
}
