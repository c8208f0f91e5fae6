/*
 * Turns a failed request into a call to ArticleFragment.showCommentError with the fragment
 * captured at creation.
 */
package com.naver.plug.moot.ui.article;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootRequestListener;

/**
 * The fragment is held strongly until the request releases this listener.
 */
final class ArticleCommentErrorListener implements MootRequestListener {
    private final ArticleFragment fragment;

    private ArticleCommentErrorListener(ArticleFragment fragment) {
        this.fragment = fragment;
    }

    public static MootRequestListener create(ArticleFragment fragment) {
        return new ArticleCommentErrorListener(fragment);
    }

    @Override
    public void onError(PlugError error) {
        ArticleFragment.showCommentError(this.fragment, error);
    }
}
