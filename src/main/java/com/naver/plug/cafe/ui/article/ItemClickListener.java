/*
 * Click listener that hands the clicked view to the owning fragment's showArticleMenu, so the
 * article menu opens for that view.
 */
package com.naver.plug.cafe.ui.article;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {
    private final ArticleFragment owner;

    private ItemClickListener(ArticleFragment owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(ArticleFragment owner) {
        return new ItemClickListener(owner);
    }

    @Override
    public void onClick(View v) {
        owner.showArticleMenu(v);
    }
}
