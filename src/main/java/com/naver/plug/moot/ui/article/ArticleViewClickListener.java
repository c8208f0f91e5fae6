/*
 * Turns view clicks into calls to ArticleFragment.handleViewClick, passing the fragment captured
 * by create together with the clicked view.
 */
package com.naver.plug.moot.ui.article;

import android.view.View;

final class ArticleViewClickListener implements View.OnClickListener {

    private final ArticleFragment owner;

    private ArticleViewClickListener(ArticleFragment owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(ArticleFragment owner) {
        return new ArticleViewClickListener(owner);
    }

    @Override
    public void onClick(View v) {
        ArticleFragment.handleViewClick(owner, v);
    }

}
