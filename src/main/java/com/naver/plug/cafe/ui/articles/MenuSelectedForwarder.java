package com.naver.plug.cafe.ui.articles;

import com.naver.plug.cafe.model.Menu;

/**
 * Passes the selected menu, together with the held target, to the static MenuOpener.openMenu.
 */
final class MenuSelectedForwarder implements MenuHelper.MenuSelectCallback {
    private final MenuOpener target;

    private MenuSelectedForwarder(MenuOpener target) {
        this.target = target;
    }

    public static MenuHelper.MenuSelectCallback create(MenuOpener target) {
        return new MenuSelectedForwarder(target);
    }

    @Override
    public void onMenuSelected(Menu menu) {
        MenuOpener.openMenu(target, menu);
    }
}
