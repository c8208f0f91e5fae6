/*
 * Lets swipe refreshes reach ArticleFragment.handleRefresh by tying the refresh callback to the
 * fragment captured in create. No gesture data is passed on, only the owning fragment.
 */
package com.naver.plug.moot.ui.article;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Forwards swipe-to-refresh gestures to ArticleFragment.handleRefresh for the owning view.
 */
final class ArticleRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    private final ArticleFragment owner;

    private ArticleRefreshListener(ArticleFragment owner) {
        this.owner = owner;
    }

    public static SwipeRefreshLayout.OnRefreshListener create(ArticleFragment owner) {
        return new ArticleRefreshListener(owner);
    }

    @Override
    public void onRefresh() {
        ArticleFragment.handleRefresh(owner);
    }

}
