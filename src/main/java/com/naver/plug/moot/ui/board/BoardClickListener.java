/*
 * Adapts a BoardMenus.BoardCallback to ArticleBoardFragment: each chosen board is passed, with the
 * fragment and the view captured at creation, to the fragment's static handleBoardChosen.
 */
package com.naver.plug.moot.ui.board;

import android.view.View;

import com.naver.plug.moot.model.lounge.Board;

final class BoardClickListener implements BoardMenus.BoardCallback {
  private final ArticleBoardFragment owner;
  private final View view;

  private BoardClickListener(ArticleBoardFragment owner, View view) {
    this.owner = owner;
    this.view = view;
  }

  public static BoardMenus.BoardCallback create(ArticleBoardFragment owner, View view) {
    return new BoardClickListener(owner, view);
  }

  @Override
  public void onBoardChosen(Board board) {
    ArticleBoardFragment.handleBoardChosen(owner, view, board);
  }
}
