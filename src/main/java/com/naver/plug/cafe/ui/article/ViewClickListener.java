/*
 * One shared, stateless click listener that sends every click to the static
 * ArticleFragment.handleViewClick.
 */
package com.naver.plug.cafe.ui.article;

import android.view.View;

final class ViewClickListener implements View.OnClickListener {
    private static final ViewClickListener instance = new ViewClickListener();

    private ViewClickListener() {
    }

    public static View.OnClickListener instance() {
        return instance;
    }

    @Override
    public void onClick(View v) {
        ArticleFragment.handleViewClick(v);
    }
}
