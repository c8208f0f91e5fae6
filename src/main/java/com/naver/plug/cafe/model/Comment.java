package com.naver.plug.cafe.model;

/**
 * A comment being written or edited. id is -1 for a new one; refCommentId is the parent comment,
 * -1 for a root comment. mentionId names the member replied to.
 */
public class Comment {
    public int id;
    public int articleId;
    public String content;
    public int refCommentId;
    public String targetMemberId;
    public String mentionId;
    public String mentionNickname;

    public static Comment newComment(int id, int articleId, int refCommentId, String mentionId) {
        return newComment(id, articleId, refCommentId, mentionId, null);
    }

    public static Comment newComment(int id, int articleId, int refCommentId, String mentionId, String mentionNickname) {
        Comment comment = new Comment();
        comment.id = id;
        comment.articleId = articleId;
        comment.refCommentId = refCommentId;
        comment.mentionId = mentionId;
        comment.targetMemberId = mentionId;
        comment.mentionNickname = mentionNickname;
        return comment;
    }

    public boolean isNewComment() {
        return id == -1;
    }
}
