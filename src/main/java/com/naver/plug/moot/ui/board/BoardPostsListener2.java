/*
 * Volley success listener for board-posts responses: onResponse passes the adapter captured by
 * create and the parsed MootBoardPostsResponse to the static BoardPostAdapter.onSearchLoaded, so
 * that hook receives each successful response.
 */
package com.naver.plug.moot.ui.board;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

final class BoardPostsListener2 implements Response.Listener<MootResponses.MootBoardPostsResponse> {
  private final BoardPostAdapter owner;

  private BoardPostsListener2(BoardPostAdapter owner) {
    this.owner = owner;
  }

  public static Response.Listener<MootResponses.MootBoardPostsResponse> create(BoardPostAdapter owner) {
    return new BoardPostsListener2(owner);
  }

  @Override
  public void onResponse(MootResponses.MootBoardPostsResponse response) {
    BoardPostAdapter.onSearchLoaded(owner, response);
  }
}
