/*
 * Action callback given to the media list's write button; each call invokes logClick on the
 * captured MediaListFragment, which logs a click event for the current menu type.
 */
package com.naver.plug.moot.ui.media;

import com.naver.plug.cafe.ui.articles.ArticleViews;

final class MediaActionListener implements ArticleViews.ActionCallback {
  private final MediaListFragment owner;

  private MediaActionListener(MediaListFragment owner) {
    this.owner = owner;
  }

  public static ArticleViews.ActionCallback create(MediaListFragment owner) {
    return new MediaActionListener(owner);
  }

  @Override
  public void call() {
    owner.logClick();
  }
}
