/*
 * Forwards each ArticleAdapter load result, with its int argument, response and error, to
 * SearchFragments.handleResult for the fragment it was created for; it keeps no other state.
 */
package com.naver.plug.cafe.ui.articles;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.core.api.PlugError;

final class ResultListenerAdapter implements ArticleAdapter.LoadListener {
    private final SearchFragments owner;

    private ResultListenerAdapter(SearchFragments owner) {
        this.owner = owner;
    }

    public static ArticleAdapter.LoadListener create(SearchFragments owner) {
        return new ResultListenerAdapter(owner);
    }

    @Override
    public void onLoaded(int i, Responses.ArticleListResponse response, PlugError error) {
        SearchFragments.handleResult(owner, i, response, error);
    }
}
