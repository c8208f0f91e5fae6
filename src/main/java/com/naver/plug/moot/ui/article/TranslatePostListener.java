package com.naver.plug.moot.ui.article;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

/**
 * Volley success listener for the post translation request. It hands the response to
 * ArticleFragment cast to MootTranslatePost, along with the owning fragment.
 */
final class TranslatePostListener implements Response.Listener {

    private final ArticleFragment owner;

    private TranslatePostListener(ArticleFragment owner) {
        this.owner = owner;
    }

    public static Response.Listener create(ArticleFragment owner) {
        return new TranslatePostListener(owner);
    }

    @Override
    public void onResponse(Object response) {
        ArticleFragment.handleTranslatePostResponse(owner, (MootResponses.MootTranslatePost) response);
    }

}
