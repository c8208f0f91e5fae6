/*
 * Turns a swipe-to-refresh gesture into a call to retry on the ArticleMainFragment captured by
 * create; unlike BoardRefreshListener it calls an instance method rather than a static hook.
 */
package com.naver.plug.moot.ui.board;

import android.support.v4.widget.SwipeRefreshLayout;

final class RefreshForwarder implements SwipeRefreshLayout.OnRefreshListener {
  private final ArticleMainFragment owner;

  private RefreshForwarder(ArticleMainFragment owner) {
    this.owner = owner;
  }

  public static SwipeRefreshLayout.OnRefreshListener create(ArticleMainFragment owner) {
    return new RefreshForwarder(owner);
  }

  @Override
  public void onRefresh() {
    owner.retry();
  }
}
