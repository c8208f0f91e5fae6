package com.naver.plug.moot.ui.article;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootRequestListener;

/**
 * Error listener for a text translation. Unlike the success listener, it carries only the adapter
 * and no TranslationState.
 */
final class TranslateTextErrorListener implements MootRequestListener {

    private final ArticleAdapter owner;

    private TranslateTextErrorListener(ArticleAdapter owner) {
        this.owner = owner;
    }

    public static MootRequestListener create(ArticleAdapter owner) {
        return new TranslateTextErrorListener(owner);
    }

    @Override
    public void onError(PlugError error) {
        ArticleAdapter.onTranslateTextError(owner, error);
    }

}
