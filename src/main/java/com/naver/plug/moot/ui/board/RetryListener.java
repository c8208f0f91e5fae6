/*
 * Action callback that calls retry() on the ArticleMainFragment it holds each time it is invoked.
 */
package com.naver.plug.moot.ui.board;

import com.naver.plug.cafe.ui.articles.ArticleViews;

final class RetryListener implements ArticleViews.ActionCallback {
    private final ArticleMainFragment owner;


    private RetryListener(ArticleMainFragment owner) {
        this.owner = owner;
    }


    public static ArticleViews.ActionCallback create(ArticleMainFragment owner) {
        return new RetryListener(owner);
    }

    @Override
    public void call() {
        owner.retry();
    }

}
