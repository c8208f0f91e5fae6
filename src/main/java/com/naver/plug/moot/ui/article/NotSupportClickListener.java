/*
 * Click listener that forwards each tap to the static ArticleAdapter.onNotSupportClick, passing
 * the adapter it was created with and the tapped view. It holds that adapter for as long as the
 * view keeps the listener.
 */
package com.naver.plug.moot.ui.article;

import android.view.View;

/**
 * Tap on a content block this version cannot show.
 */
final class NotSupportClickListener implements View.OnClickListener {
    private final ArticleAdapter adapter;

    private NotSupportClickListener(ArticleAdapter adapter) {
        this.adapter = adapter;
    }

    public static View.OnClickListener create(ArticleAdapter adapter) {
        return new NotSupportClickListener(adapter);
    }

    @Override
    public void onClick(View view) {
        ArticleAdapter.onNotSupportClick(adapter, view);
    }
}
