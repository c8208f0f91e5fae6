package com.naver.plug.moot.ui.write.model;

import com.naver.plug.moot.model.Post.Post;

/**
 * A poll block of a lounge post; contentNo numbers the poll in its post.
 */
public class MootPoll {
    public final long contentNo;
    public final Post.Content.Poll poll;

    public MootPoll(long contentNo, Post.Content.Poll poll) {
        this.contentNo = contentNo;
        this.poll = poll;
    }
}
