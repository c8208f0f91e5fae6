/*
 * Error callback for BoardListAdapter. It forwards the failed article-list result and its error,
 * along with the fragment this forwarder holds, to ArticleMainFragment's static onError.
 */
package com.naver.plug.moot.ui.board;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.ui.articles.BoardListAdapter;
import com.naver.plug.core.api.PlugError;

final class ResponseForwarder implements BoardListAdapter.ErrorCallback {
    private final ArticleMainFragment owner;


    private ResponseForwarder(ArticleMainFragment owner) {
        this.owner = owner;
    }


    public static BoardListAdapter.ErrorCallback create(ArticleMainFragment owner) {
        return new ResponseForwarder(owner);
    }

    @Override
    public void onError(Responses.ArticleListResponse result, PlugError error) {
        ArticleMainFragment.onError(owner, result, error);
    }

}
