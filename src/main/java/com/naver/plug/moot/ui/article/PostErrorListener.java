/*
 * Forwards a failed post request, with the fragment captured at creation, to the static
 * ArticleFragment.onPostError.
 */
package com.naver.plug.moot.ui.article;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootRequestListener;

/**
 * The private constructor leaves create as the only way to build one.
 */
final class PostErrorListener implements MootRequestListener {
    private final ArticleFragment fragment;

    private PostErrorListener(ArticleFragment fragment) {
        this.fragment = fragment;
    }

    public static MootRequestListener create(ArticleFragment fragment) {
        return new PostErrorListener(fragment);
    }

    @Override
    public void onError(PlugError error) {
        ArticleFragment.onPostError(this.fragment, error);
    }
}
