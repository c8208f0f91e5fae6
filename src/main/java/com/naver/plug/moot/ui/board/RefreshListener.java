/*
 * Action callback that makes its ArticleMainFragment call retry() each time it is invoked. Its
 * behaviour is the same as RetryListener's.
 */
package com.naver.plug.moot.ui.board;

import com.naver.plug.cafe.ui.articles.ArticleViews;

final class RefreshListener implements ArticleViews.ActionCallback {
    private final ArticleMainFragment owner;


    private RefreshListener(ArticleMainFragment owner) {
        this.owner = owner;
    }


    public static ArticleViews.ActionCallback create(ArticleMainFragment owner) {
        return new RefreshListener(owner);
    }

    @Override
    public void call() {
        owner.retry();
    }

}
