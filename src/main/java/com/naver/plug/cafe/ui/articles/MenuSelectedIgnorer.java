package com.naver.plug.cafe.ui.articles;

import com.naver.plug.cafe.model.Menu;

/**
 * Despite its name, this acts on the selection: it opens the chosen menu like MenuSelectListener.
 * It is a single shared instance.
 */
final class MenuSelectedIgnorer implements MenuHelper.MenuSelectCallback {
    private static final MenuSelectedIgnorer INSTANCE =
            new MenuSelectedIgnorer();

    private MenuSelectedIgnorer() {
    }

    public static MenuHelper.MenuSelectCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public void onMenuSelected(Menu menu) {
        MenuSelectListener.getInstance().onMenuSelected(menu);
    }
}
