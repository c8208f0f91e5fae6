/*
 * Click listener that sends a tap on the translate control, with the fragment captured at
 * creation, to ArticleFragment.onTranslateClick.
 */
package com.naver.plug.moot.ui.article;

import android.view.View;

final class TranslateClickListener implements View.OnClickListener {
    private final ArticleFragment fragment;

    private TranslateClickListener(ArticleFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(ArticleFragment fragment) {
        return new TranslateClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        ArticleFragment.onTranslateClick(this.fragment, view);
    }
}
