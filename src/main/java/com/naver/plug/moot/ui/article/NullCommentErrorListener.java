/*
 * Error side of a comment delete request. The failure is forwarded to the DeleteHandler given at
 * creation through DeleteHandler.onDeleteError.
 */
package com.naver.plug.moot.ui.article;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootRequestListener;

/**
 * It holds a DeleteHandler, not the fragment, so results go to the handler that started the
 * deletion.
 */
final class NullCommentErrorListener implements MootRequestListener {
    private final ArticleFragment.DeleteHandler handler;

    private NullCommentErrorListener(ArticleFragment.DeleteHandler handler) {
        this.handler = handler;
    }

    public static MootRequestListener create(ArticleFragment.DeleteHandler handler) {
        return new NullCommentErrorListener(handler);
    }

    @Override
    public void onError(PlugError error) {
        ArticleFragment.DeleteHandler.onDeleteError(this.handler, error);
    }
}
