package com.naver.plug.moot.sos.entity;

import com.naver.plug.moot.model.Post.Post;

/**
 * A step that sends a post to the lounge server.
 */
public class PostStepData extends StepBaseData {
    private final Post post;

    public PostStepData(Post post) {
        super(PostingPhase.API_CALL);
        this.post = post;
    }

    public Post getPost() {
        return post;
    }
}
