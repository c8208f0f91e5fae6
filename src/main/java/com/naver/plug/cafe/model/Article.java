package com.naver.plug.cafe.model;

import com.naver.plug.cafe.util.DateFormatter;

/**
 * One row of an article list. An articleId of -1 stands for a deleted article.
 */
public class Article {
    public int articleId = -1;
    public String subject;
    public String writerNickname;
    public String writeDateTime;
    public int commentCount;
    public int readCount;
    public String thumbnailImage;
    public boolean movie;
    public boolean gif;
    /**
     * When the member liked it; the cursor of a liked-articles list.
     */
    public String likedItDateTime;

    private transient String formattedWriteDate;

    public String getFormattedWriteDate() {
        if (formattedWriteDate == null) {
            formattedWriteDate = DateFormatter.format(writeDateTime);
        }
        return formattedWriteDate;
    }
}
