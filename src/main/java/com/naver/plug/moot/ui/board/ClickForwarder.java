/*
 * Click listener that holds an ArticleMainFragment and passes each click, with the clicked view,
 * to that class's static onClick.
 */
package com.naver.plug.moot.ui.board;

import android.view.View;

final class ClickForwarder implements View.OnClickListener {
    private final ArticleMainFragment owner;


    private ClickForwarder(ArticleMainFragment owner) {
        this.owner = owner;
    }


    public static View.OnClickListener create(ArticleMainFragment owner) {
        return new ClickForwarder(owner);
    }

    @Override
    public void onClick(View v) {
        ArticleMainFragment.onClick(owner, v);
    }

}
