/*
 * Click listener that opens the article menu on the given ArticleFragment. The tapped view is
 * passed on so the menu can anchor to it.
 */
package com.naver.plug.cafe.ui.article;

import android.view.View;

final class ArticleViewClickListener implements View.OnClickListener {
    private final ArticleFragment fragment;

    private ArticleViewClickListener(ArticleFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(ArticleFragment fragment) {
        return new ArticleViewClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.showArticleMenu(v);
    }
}
