package com.naver.plug.moot.model.lounge;

/**
 * One board of a lounge.
 */
public class Board {
    private long boardNo;
    private String boardName;

    public Board() {
    }

    public Board(long boardNo, String boardName) {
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
