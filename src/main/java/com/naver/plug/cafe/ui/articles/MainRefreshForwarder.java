/*
 * Turns a pull-to-refresh gesture into a full retry of the held ArticleListFragment2, which
 * reloads the channel info before the article list.
 */
package com.naver.plug.cafe.ui.articles;

import android.support.v4.widget.SwipeRefreshLayout;

final class MainRefreshForwarder implements SwipeRefreshLayout.OnRefreshListener {
    private final ArticleListFragment2 target;

    private MainRefreshForwarder(ArticleListFragment2 target) {
        this.target = target;
    }

    public static SwipeRefreshLayout.OnRefreshListener create(ArticleListFragment2 target) {
        return new MainRefreshForwarder(target);
    }

    @Override
    public void onRefresh() {
        target.retry();
    }
}
