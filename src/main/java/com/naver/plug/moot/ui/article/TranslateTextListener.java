package com.naver.plug.moot.ui.article;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

/**
 * Volley success listener for a text translation. It carries the TranslationState so the result is
 * applied to the state the request was made for.
 */
final class TranslateTextListener implements Response.Listener {

    private final ArticleFragment owner;
    private final ArticleFragment.TranslationState callback;

    private TranslateTextListener(ArticleFragment owner, ArticleFragment.TranslationState callback) {
        this.owner = owner;
        this.callback = callback;
    }

    public static Response.Listener create(ArticleFragment owner, ArticleFragment.TranslationState callback) {
        return new TranslateTextListener(owner, callback);
    }

    @Override
    public void onResponse(Object response) {
        ArticleFragment.handleTranslateTextResponse(owner, callback, (MootResponses.MootTranslateText) response);
    }

}
