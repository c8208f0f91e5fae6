/*
 * Swipe-to-refresh listener that turns each pull gesture into a call to the owning fragment's
 * refreshAll.
 */
package com.naver.plug.cafe.ui.article;

import android.support.v4.widget.SwipeRefreshLayout;

final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final ArticleFragment owner;

    private RefreshListener(ArticleFragment owner) {
        this.owner = owner;
    }

    public static SwipeRefreshLayout.OnRefreshListener create(ArticleFragment owner) {
        return new RefreshListener(owner);
    }

    @Override
    public void onRefresh() {
        owner.refreshAll();
    }
}
