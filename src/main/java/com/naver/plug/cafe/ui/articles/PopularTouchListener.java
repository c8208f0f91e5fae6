package com.naver.plug.cafe.ui.articles;

import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps the list around the popular strip from taking over a horizontal drag on the strip.
 */
final class PopularTouchListener implements View.OnTouchListener {
    private final ArticleListFragment2 fragment;

    private PopularTouchListener(ArticleListFragment2 fragment) {
        this.fragment = fragment;
    }

    public static View.OnTouchListener create(ArticleListFragment2 fragment) {
        return new PopularTouchListener(fragment);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ArticleListFragment2.disallowPopularIntercept(fragment);
        // Not consumed: the strip still scrolls and its items still get clicks.
        return false;
    }
}
