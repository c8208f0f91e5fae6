/*
 * Success listener for the first post load. It casts the reply to MootBoardPostResponse and passes
 * it to ArticleFragment.onPostResponse with the fragment captured at creation.
 */
package com.naver.plug.moot.ui.article;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

final class PostResponseListener implements Response.Listener {
    private final ArticleFragment fragment;

    private PostResponseListener(ArticleFragment fragment) {
        this.fragment = fragment;
    }

    public static Response.Listener create(ArticleFragment fragment) {
        return new PostResponseListener(fragment);
    }

    @Override
    public void onResponse(Object response) {
        ArticleFragment.onPostResponse(this.fragment, (MootResponses.MootBoardPostResponse) response);
    }
}
