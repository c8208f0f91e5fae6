/*
 * Forwards request errors to BoardPostAdapter: create captures the adapter, and onError hands it
 * and the PlugError to the static BoardPostAdapter.onPostsError.
 */
package com.naver.plug.moot.ui.board;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootRequestListener;

final class BoardErrorListener implements MootRequestListener {
  private final BoardPostAdapter owner;

  private BoardErrorListener(BoardPostAdapter owner) {
    this.owner = owner;
  }

  public static MootRequestListener create(BoardPostAdapter owner) {
    return new BoardErrorListener(owner);
  }

  @Override
  public void onError(PlugError error) {
    BoardPostAdapter.onPostsError(owner, error);
  }
}
