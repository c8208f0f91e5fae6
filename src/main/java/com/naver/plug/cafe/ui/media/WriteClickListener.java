/*
 * Callback for the write button in AllMediaFragment; each call only logs a post-click event for
 * the fragment's image or video menu.
 */
package com.naver.plug.cafe.ui.media;

import com.naver.plug.cafe.ui.articles.ArticleViews;

final class WriteClickListener implements ArticleViews.ActionCallback {

    private final AllMediaFragment fragment;

    private WriteClickListener(AllMediaFragment fragment) {
        this.fragment = fragment;
    }

    public static ArticleViews.ActionCallback create(AllMediaFragment fragment) {
        return new WriteClickListener(fragment);
    }

    @Override
    public void call() {
        fragment.logClickPost();
    }
}
