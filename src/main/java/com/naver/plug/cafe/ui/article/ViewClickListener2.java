package com.naver.plug.cafe.ui.article;

import android.view.View;

/**
 * Stateless shared listener that forwards every click to the static handleViewClick.
 */
final class ViewClickListener2 implements View.OnClickListener {
    private static final ViewClickListener2 INSTANCE = new ViewClickListener2();

    private ViewClickListener2() {

    }

    public static View.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(View v) {
        ArticleFragment.handleViewClick(v);
    }
}
