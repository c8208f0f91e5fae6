/*
 * Hands a Volley response to the board post adapter: each response is cast to
 * MootBoardPostsResponse and passed, with the adapter, to BoardPostAdapter.onPostsLoaded. A
 * response of another type fails with ClassCastException.
 */
package com.naver.plug.moot.ui.board;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

final class BoardPostsListener implements Response.Listener {

    private final BoardPostAdapter adapter;

    private BoardPostsListener(BoardPostAdapter adapter) {
        this.adapter = adapter;
    }

    public static Response.Listener create(BoardPostAdapter adapter) {
        return new BoardPostsListener(adapter);
    }

    @Override
    public void onResponse(Object response) {
        BoardPostAdapter.onPostsLoaded(adapter, (MootResponses.MootBoardPostsResponse) response);
    }
}
