/*
 * Success listener for one text translation request. It keeps both the adapter and the
 * TranslationState the request was made for. When the response arrives, it passes both to
 * ArticleAdapter.onTranslateText along with the response, cast to MootTranslateText.
 */
package com.naver.plug.moot.ui.article;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

final class TranslateTextListener implements Response.Listener {

    private final ArticleAdapter owner;
    private final ArticleAdapter.TranslationState callback;

    private TranslateTextListener(ArticleAdapter owner, ArticleAdapter.TranslationState callback) {
        this.owner = owner;
        this.callback = callback;
    }

    public static Response.Listener create(ArticleAdapter owner, ArticleAdapter.TranslationState callback) {
        return new TranslateTextListener(owner, callback);
    }

    @Override
    public void onResponse(Object response) {
        ArticleAdapter.onTranslateText(owner, callback, (MootResponses.MootTranslateText) response);
    }

}
