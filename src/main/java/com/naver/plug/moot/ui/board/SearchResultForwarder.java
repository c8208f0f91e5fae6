/*
 * Sends BoardPostAdapter search results to a MootSearchFragments instance by calling its static
 * onResult with that fragment, the response and the error. One of the last two is always null.
 */
package com.naver.plug.moot.ui.board;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.response.MootResponses;

final class SearchResultForwarder implements BoardPostAdapter.PostsCallback {
    private final MootSearchFragments fragment;


    private SearchResultForwarder(MootSearchFragments fragment) {
        this.fragment = fragment;
    }


    public static BoardPostAdapter.PostsCallback create(MootSearchFragments fragment) {
        return new SearchResultForwarder(fragment);
    }

    @Override
    public void onResult(MootResponses.MootBoardPostsResponse response,
            PlugError error) {
        MootSearchFragments.onResult(fragment, response, error);
    }

}
