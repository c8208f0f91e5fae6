/*
 * Success listener for a post refresh. It carries a Runnable alongside the fragment and passes
 * both, with the reply cast to MootBoardPostResponse, to ArticleFragment.onPostRefresh.
 */
package com.naver.plug.moot.ui.article;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

final class PostRefreshListener implements Response.Listener {

    private final ArticleFragment fragment;
    /**
     * The Runnable is kept unchanged so onPostRefresh receives it together with the new post data.
     */
    private final Runnable runnable;

    private PostRefreshListener(ArticleFragment fragment, Runnable runnable) {
        this.fragment = fragment;
        this.runnable = runnable;
    }

    public static Response.Listener create(ArticleFragment fragment, Runnable runnable) {
        return new PostRefreshListener(fragment, runnable);
    }

    @Override
    public void onResponse(Object response) {
        ArticleFragment.onPostRefresh(this.fragment, this.runnable, (MootResponses.MootBoardPostResponse) response);
    }
}
