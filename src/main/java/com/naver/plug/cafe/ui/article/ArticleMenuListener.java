/*
 * Adapts a PopupMenu item click to the article fragment: each selection goes to handleArticleMenu,
 * and that method's boolean is returned to the menu as the handled flag.
 */
package com.naver.plug.cafe.ui.article;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class ArticleMenuListener implements PopupMenu.OnMenuItemClickListener {
    private final ArticleFragment owner;

    private ArticleMenuListener(ArticleFragment owner) {
        this.owner = owner;
    }

    public static PopupMenu.OnMenuItemClickListener create(ArticleFragment owner) {
        return new ArticleMenuListener(owner);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        return owner.handleArticleMenu(menuItem);
    }
}
