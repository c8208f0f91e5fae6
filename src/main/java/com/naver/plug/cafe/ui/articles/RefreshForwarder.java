/*
 * Forwards pull-to-refresh on a held ArticleListFragment to the static
 * ArticleListFragment.handleRefresh, which receives the fragment as its argument.
 */
package com.naver.plug.cafe.ui.articles;

import android.support.v4.widget.SwipeRefreshLayout;

final class RefreshForwarder implements SwipeRefreshLayout.OnRefreshListener {
    private final ArticleListFragment target;

    private RefreshForwarder(ArticleListFragment target) {
        this.target = target;
    }

    public static SwipeRefreshLayout.OnRefreshListener create(ArticleListFragment target) {
        return new RefreshForwarder(target);
    }

    @Override
    public void onRefresh() {
        ArticleListFragment.handleRefresh(target);
    }
}
