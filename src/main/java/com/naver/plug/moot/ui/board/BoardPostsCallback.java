/*
 * Relays a board-posts result to ArticleBoardFragment.handleResult along with the fragment
 * captured by create; data and error arrive together and are passed through unchanged, without
 * checking either for null.
 */
package com.naver.plug.moot.ui.board;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.response.MootResponses;

final class BoardPostsCallback implements BoardPostAdapter.PostsCallback {
  private final ArticleBoardFragment owner;

  private BoardPostsCallback(ArticleBoardFragment owner) {
    this.owner = owner;
  }

  public static BoardPostAdapter.PostsCallback create(ArticleBoardFragment owner) {
    return new BoardPostsCallback(owner);
  }

  @Override
  public void onResult(MootResponses.MootBoardPostsResponse data, PlugError error) {
    ArticleBoardFragment.handleResult(owner, data, error);
  }
}
