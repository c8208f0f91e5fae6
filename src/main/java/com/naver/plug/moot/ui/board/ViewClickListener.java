/*
 * Click listener that passes the ArticleBoardFragment captured by create and the clicked view to
 * the static handleClick, so the handler learns which view was clicked.
 */
package com.naver.plug.moot.ui.board;

import android.view.View;

final class ViewClickListener implements View.OnClickListener {
  private final ArticleBoardFragment owner;

  private ViewClickListener(ArticleBoardFragment owner) {
    this.owner = owner;
  }

  public static View.OnClickListener create(ArticleBoardFragment owner) {
    return new ViewClickListener(owner);
  }

  @Override
  public void onClick(View view) {
    ArticleBoardFragment.handleClick(owner, view);
  }
}
