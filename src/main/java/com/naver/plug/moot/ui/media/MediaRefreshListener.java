/*
 * Forwards a swipe-to-refresh gesture on the media grid to MediaListFragment.retry, which reloads
 * and clears the grid; the spinner stops when responseCallback receives the result.
 */
package com.naver.plug.moot.ui.media;

import android.support.v4.widget.SwipeRefreshLayout;

final class MediaRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
  private final MediaListFragment owner;

  private MediaRefreshListener(MediaListFragment owner) {
    this.owner = owner;
  }

  public static SwipeRefreshLayout.OnRefreshListener create(MediaListFragment owner) {
    return new MediaRefreshListener(owner);
  }

  @Override
  public void onRefresh() {
    owner.retry();
  }
}
