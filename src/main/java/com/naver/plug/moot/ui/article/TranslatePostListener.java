package com.naver.plug.moot.ui.article;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

/**
 * Volley success listener for the post translation request. It hands the response to
 * ArticleAdapter cast to MootTranslatePost, along with the owning adapter.
 */
final class TranslatePostListener implements Response.Listener {

    private final ArticleAdapter owner;

    private TranslatePostListener(ArticleAdapter owner) {
        this.owner = owner;
    }

    public static Response.Listener create(ArticleAdapter owner) {
        return new TranslatePostListener(owner);
    }

    @Override
    public void onResponse(Object response) {
        ArticleAdapter.onTranslatePost(owner, (MootResponses.MootTranslatePost) response);
    }

}
