/*
 * Holds one shared, stateless BoardSelectListener whose onBoardSelect forwards the board to the
 * static ArticleBoardFragment.selectBoard, so no fragment reference is captured or needed.
 */
package com.naver.plug.moot.ui.board;

import com.naver.plug.moot.model.lounge.Board;

final class BoardSingletonListener implements BoardMenus.BoardSelectListener {
  private static final BoardSingletonListener INSTANCE = new BoardSingletonListener();

  private BoardSingletonListener() {}

  public static BoardMenus.BoardSelectListener getInstance() {
    return INSTANCE;
  }

  @Override
  public void onBoardSelect(Board board) {
    ArticleBoardFragment.selectBoard(board);
  }
}
