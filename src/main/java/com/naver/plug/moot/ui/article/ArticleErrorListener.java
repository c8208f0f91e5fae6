package com.naver.plug.moot.ui.article;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootRequestListener;

/**
 * Forwards request errors to ArticleCommentView.handleError for the owning view.
 */
final class ArticleErrorListener implements MootRequestListener {

    private final ArticleCommentView owner;

    private ArticleErrorListener(ArticleCommentView owner) {
        this.owner = owner;
    }

    public static MootRequestListener create(ArticleCommentView owner) {
        return new ArticleErrorListener(owner);
    }

    @Override
    public void onError(PlugError error) {
        ArticleCommentView.handleError(owner, error);
    }

}
