/*
 * Shared stateless ActionCallback whose call triggers the static ArticleListFragment.reloadMenu;
 * getInstance always returns the same object.
 */
package com.naver.plug.cafe.ui.articles;

final class ArticleRefreshCallbackHolder implements ArticleViews.ActionCallback {
    private static final ArticleRefreshCallbackHolder INSTANCE =
            new ArticleRefreshCallbackHolder();

    private ArticleRefreshCallbackHolder() {
    }

    public static ArticleViews.ActionCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public void call() {
        ArticleListFragment.reloadMenu();
    }
}
