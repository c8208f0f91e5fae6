package com.naver.plug.cafe.ui.articles;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.core.api.PlugError;

/**
 * Forwards the end of each popular-list load from BoardListAdapter (response or error) to
 * ArticleListFragment2.handlePopularLoaded with the fragment it was created for.
 */
final class ErrorListenerAdapter implements BoardListAdapter.ErrorCallback {
    private final ArticleListFragment2 owner;

    private ErrorListenerAdapter(ArticleListFragment2 owner) {
        this.owner = owner;
    }

    public static BoardListAdapter.ErrorCallback create(ArticleListFragment2 owner) {
        return new ErrorListenerAdapter(owner);
    }

    /**
     * Passes response and error through unchanged, including whatever nulls the caller supplies.
     */
    @Override
    public void onError(Responses.ArticleListResponse response, PlugError error) {
        ArticleListFragment2.handlePopularLoaded(owner, response, error);
    }
}
