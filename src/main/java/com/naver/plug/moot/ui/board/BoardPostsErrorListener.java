/*
 * Routes a failed request to BoardPostAdapter.onSearchError with the adapter captured by create;
 * it differs from BoardErrorListener only in calling the search hook instead of onPostsError.
 */
package com.naver.plug.moot.ui.board;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootRequestListener;

final class BoardPostsErrorListener implements MootRequestListener {
  private final BoardPostAdapter owner;

  private BoardPostsErrorListener(BoardPostAdapter owner) {
    this.owner = owner;
  }

  public static MootRequestListener create(BoardPostAdapter owner) {
    return new BoardPostsErrorListener(owner);
  }

  @Override
  public void onError(PlugError error) {
    BoardPostAdapter.onSearchError(owner, error);
  }
}
