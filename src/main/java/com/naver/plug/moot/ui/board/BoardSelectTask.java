/*
 * Action behind each board-menu entry. When run, it tells the listener, if there is one, which
 * board was chosen, then records that board as recently visited.
 */
package com.naver.plug.moot.ui.board;

import android.content.Context;

import com.naver.plug.cafe.util.CafePrefs;
import com.naver.plug.moot.model.lounge.Board;

final class BoardSelectTask implements Runnable {
    private final BoardMenus.BoardSelectListener selectListener;
    private final Board board;
    private final Context context;


    private BoardSelectTask(BoardMenus.BoardSelectListener selectListener, Board board,
            Context context) {
        this.selectListener = selectListener;
        this.board = board;
        this.context = context;
    }


    public static Runnable create(BoardMenus.BoardSelectListener selectListener, Board board,
            Context context) {
        return new BoardSelectTask(selectListener, board, context);
    }

    @Override
    public void run() {
        if (selectListener != null) {
            selectListener.onBoardSelect(board);
        }
        // The board is recorded even when there is no listener. Its number is narrowed to int for
        // storage in CafePrefs.
        CafePrefs.addRecentBoardNo(context, (int) board.getBoardNo());
    }

}
