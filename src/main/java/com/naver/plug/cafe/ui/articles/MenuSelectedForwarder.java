/*
 * A menu-selection callback bound to one ArticleListFragment, which passes the chosen menu's id to
 * its setMenuId.
 */
package com.naver.plug.cafe.ui.articles;

import com.naver.plug.cafe.model.Menu;

/**
 * Switches the held board list to the selected menu in place.
 */
final class MenuSelectedForwarder implements MenuHelper.MenuSelectCallback {
    private final ArticleListFragment target;

    private MenuSelectedForwarder(ArticleListFragment target) {
        this.target = target;
    }

    public static MenuHelper.MenuSelectCallback create(ArticleListFragment target) {
        return new MenuSelectedForwarder(target);
    }

    /**
     * Only the id is passed on; the other Menu fields are dropped.
     */
    @Override
    public void onMenuSelected(Menu menu) {
        target.setMenuId(menu.getMenuId());
    }
}
