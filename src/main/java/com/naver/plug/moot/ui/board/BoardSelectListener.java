/*
 * Sends a board chosen from BoardMenus to MootSearchFragments.onBoardSelect, together with the
 * fragment captured at creation; the private constructor leaves create as the only way to build
 * one.
 */
package com.naver.plug.moot.ui.board;

import com.naver.plug.moot.model.lounge.Board;

final class BoardSelectListener implements BoardMenus.BoardSelectListener {

    private final MootSearchFragments fragment;

    private BoardSelectListener(MootSearchFragments fragment) {
        this.fragment = fragment;
    }

    public static BoardMenus.BoardSelectListener create(MootSearchFragments fragment) {
        return new BoardSelectListener(fragment);
    }

    @Override
    public void onBoardSelect(Board board) {
        MootSearchFragments.onBoardSelect(fragment, board);
    }
}
