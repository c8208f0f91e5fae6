/*
 * Lets request failures reach the fragment's static error handler by pairing a MootRequestListener
 * with the ArticleFragment given to create. The private constructor makes create the only way to
 * build one.
 */
package com.naver.plug.moot.ui.article;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootRequestListener;

/**
 * Forwards request errors to ArticleFragment.handleError for the owning view.
 */
final class ArticleErrorListener implements MootRequestListener {

    private final ArticleFragment owner;

    private ArticleErrorListener(ArticleFragment owner) {
        this.owner = owner;
    }

    public static MootRequestListener create(ArticleFragment owner) {
        return new ArticleErrorListener(owner);
    }

    @Override
    public void onError(PlugError error) {
        ArticleFragment.handleError(owner, error);
    }

}
