package com.naver.plug.cafe.ui.article;

import android.view.View;

/**
 * One instance per fragment. It opens the article menu anchored at the clicked view.
 */
final class ArticleViewClickListener implements View.OnClickListener {
    private final ArticleFragment2 fragment;

    private ArticleViewClickListener(ArticleFragment2 fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(ArticleFragment2 fragment) {
        return new ArticleViewClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.showArticleMenu(v);
    }
}
