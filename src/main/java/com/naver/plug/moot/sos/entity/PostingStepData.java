package com.naver.plug.moot.sos.entity;

import com.naver.plug.moot.model.Post.Post;

/**
 * The last step of posting: sends the post and records whether it was saved.
 */
public class PostingStepData extends PostStepData {
    private boolean completed;

    public PostingStepData(Post post) {
        super(post);
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
}
