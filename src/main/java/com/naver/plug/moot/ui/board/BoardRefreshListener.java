/*
 * Hooks a SwipeRefreshLayout pull gesture to ArticleBoardFragment: each refresh calls the
 * fragment's static reloadPosts with the fragment captured at creation.
 */
package com.naver.plug.moot.ui.board;

import android.support.v4.widget.SwipeRefreshLayout;

final class BoardRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
  private final ArticleBoardFragment owner;

  private BoardRefreshListener(ArticleBoardFragment owner) {
    this.owner = owner;
  }

  public static SwipeRefreshLayout.OnRefreshListener create(ArticleBoardFragment owner) {
    return new BoardRefreshListener(owner);
  }

  @Override
  public void onRefresh() {
    ArticleBoardFragment.reloadPosts(owner);
  }
}
