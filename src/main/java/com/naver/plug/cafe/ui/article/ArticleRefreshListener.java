/*
 * Pull-to-refresh listener for a SwipeRefreshLayout. Each refresh gesture makes the given
 * ArticleFragment reload everything through refreshAll, so the layout only needs this adapter and
 * no fragment code.
 */
package com.naver.plug.cafe.ui.article;

import android.support.v4.widget.SwipeRefreshLayout;

final class ArticleRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final ArticleFragment fragment;

    private ArticleRefreshListener(ArticleFragment fragment) {
        this.fragment = fragment;
    }

    public static SwipeRefreshLayout.OnRefreshListener create(ArticleFragment fragment) {
        return new ArticleRefreshListener(fragment);
    }

    @Override
    public void onRefresh() {
        fragment.refreshAll();
    }
}
