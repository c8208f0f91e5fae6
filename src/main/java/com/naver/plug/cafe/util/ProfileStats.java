/*
 * Holds one shared set of profile numbers: the user number and the post, comment and like counts.
 * Callers write and read them through getInstance. Nothing here fetches or checks the values, and
 * each starts at 0.
 */
package com.naver.plug.cafe.util;

/**
 * The counts of the signed-in user's profile (posts, comments, likes), kept for the profile lists.
 */
public class ProfileStats {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final ProfileStats instance = new ProfileStats();

    private long userNo;
    private int postCount;
    private int commentCount;
    private int likeCount;

    public static ProfileStats getInstance() {
        return instance;
    }

    public long getUserNo() {
        return userNo;
    }

    public void setUserNo(long userNo) {
        this.userNo = userNo;
    }

    public int getPostCount() {
        return postCount;
    }

    public void setPostCount(int postCount) {
        this.postCount = postCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }
}
