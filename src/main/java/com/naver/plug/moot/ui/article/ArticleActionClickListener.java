/*
 * Turns clicks into calls to ArticleFragment.handleActionClick, passing the clicked view and the
 * fragment captured when create built the listener.
 */
package com.naver.plug.moot.ui.article;

import android.view.View;

final class ArticleActionClickListener implements View.OnClickListener {

    private final ArticleFragment owner;

    private ArticleActionClickListener(ArticleFragment owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(ArticleFragment owner) {
        return new ArticleActionClickListener(owner);
    }

    @Override
    public void onClick(View v) {
        ArticleFragment.handleActionClick(owner, v);
    }

}
