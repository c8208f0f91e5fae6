/*
 * Sends translation-request failures to ArticleAdapter.onTranslatePostError, paired with the
 * adapter given to create. The private constructor leaves create as the only entry point.
 */
package com.naver.plug.moot.ui.article;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootRequestListener;

final class TranslatePostErrorListener implements MootRequestListener {

    private final ArticleAdapter owner;

    private TranslatePostErrorListener(ArticleAdapter owner) {
        this.owner = owner;
    }

    public static MootRequestListener create(ArticleAdapter owner) {
        return new TranslatePostErrorListener(owner);
    }

    @Override
    public void onError(PlugError error) {
        ArticleAdapter.onTranslatePostError(owner, error);
    }

}
