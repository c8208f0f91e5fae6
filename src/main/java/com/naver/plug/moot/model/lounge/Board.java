/*
 * One board of a lounge, identified by its lounge and board numbers, with a display name; only the
 * board number and the name are exposed.
 */
package com.naver.plug.moot.model.lounge;

/**
 * One board of a lounge.
 */
public class Board {
    private long loungeNo;
    private long boardNo;
    private String boardName;

    /**
     * Leaves both numbers at 0 and the name null.
     */
    public Board() {
    }

    public Board(long loungeNo, long boardNo, String boardName) {
        this.loungeNo = loungeNo;
        this.boardNo = boardNo;
        this.boardName = boardName;
    }

    public long getBoardNo() {
        return boardNo;
    }

    public String getBoardName() {
        return boardName;
    }
}
