package com.naver.plug.moot.ui.board;

import com.naver.plug.cafe.ui.articles.ArticleViews;

/**
 * Write button of the main list: logs the click for the tab that is shown.
 */
final class BoardWriteListener implements ArticleViews.ActionCallback {
    private final ArticleMainFragment owner;

    private BoardWriteListener(ArticleMainFragment owner) {
        this.owner = owner;
    }

    public static ArticleViews.ActionCallback create(ArticleMainFragment owner) {
        return new BoardWriteListener(owner);
    }

    @Override
    public void call() {
        owner.logMenuClick();
    }
}
