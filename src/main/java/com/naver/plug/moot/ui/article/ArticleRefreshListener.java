package com.naver.plug.moot.ui.article;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Forwards swipe-to-refresh gestures to ArticleCommentView.handleRefresh for the owning view.
 */
final class ArticleRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    private final ArticleCommentView owner;

    private ArticleRefreshListener(ArticleCommentView owner) {
        this.owner = owner;
    }

    public static SwipeRefreshLayout.OnRefreshListener create(ArticleCommentView owner) {
        return new ArticleRefreshListener(owner);
    }

    @Override
    public void onRefresh() {
        ArticleCommentView.handleRefresh(owner);
    }

}
