/*
 * Forwards a request error, together with the fragment given to create, to the static
 * ArticleFragment.onCommentError.
 */
package com.naver.plug.moot.ui.article;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootRequestListener;

/**
 * The private constructor leaves create as the only way to build one.
 */
final class CommentErrorListener implements MootRequestListener {
    private final ArticleFragment handler;

    private CommentErrorListener(ArticleFragment handler) {
        this.handler = handler;
    }

    public static MootRequestListener create(ArticleFragment handler) {
        return new CommentErrorListener(handler);
    }

    @Override
    public void onError(PlugError error) {
        ArticleFragment.onCommentError(this.handler, error);
    }
}
