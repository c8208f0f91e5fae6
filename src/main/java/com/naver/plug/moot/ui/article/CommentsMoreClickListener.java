/*
 * Click listener that forwards each tap to the static ArticleAdapter.onCommentsMoreClick, passing
 * the adapter it was created with and the tapped view. It holds that adapter for as long as the
 * view keeps the listener.
 */
package com.naver.plug.moot.ui.article;

import android.view.View;

/**
 * Tap on "N more comments": loads the older page.
 */
final class CommentsMoreClickListener implements View.OnClickListener {
    private final ArticleAdapter adapter;

    private CommentsMoreClickListener(ArticleAdapter adapter) {
        this.adapter = adapter;
    }

    public static View.OnClickListener create(ArticleAdapter adapter) {
        return new CommentsMoreClickListener(adapter);
    }

    @Override
    public void onClick(View view) {
        ArticleAdapter.onCommentsMoreClick(adapter, view);
    }
}
