/*
 * Shared, stateless BoardSelectListener that passes every board selection to ArticleMainFragment's
 * static onBoardSelect. getInstance always returns the one instance created eagerly.
 */
package com.naver.plug.moot.ui.board;

import com.naver.plug.moot.model.lounge.Board;

final class BoardSelectSingleton implements BoardMenus.BoardSelectListener {
    private static final BoardSelectSingleton INSTANCE = new BoardSelectSingleton();


    private BoardSelectSingleton() {
    }


    public static BoardMenus.BoardSelectListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onBoardSelect(Board board) {
        ArticleMainFragment.onBoardSelect(board);
    }

}
