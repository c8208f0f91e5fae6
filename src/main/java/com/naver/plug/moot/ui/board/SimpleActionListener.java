/*
 * Single shared action callback whose call runs the static ArticleBoardFragment.handleAction; it
 * keeps no state, so one INSTANCE serves every caller.
 */
package com.naver.plug.moot.ui.board;

import com.naver.plug.cafe.ui.articles.ArticleViews;

final class SimpleActionListener implements ArticleViews.ActionCallback {
  private static final SimpleActionListener INSTANCE = new SimpleActionListener();

  private SimpleActionListener() {}

  public static ArticleViews.ActionCallback getInstance() {
    return INSTANCE;
  }

  @Override
  public void call() {
    ArticleBoardFragment.handleAction();
  }
}
