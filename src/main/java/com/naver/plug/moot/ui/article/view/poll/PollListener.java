package com.naver.plug.moot.ui.article.view.poll;

import com.naver.plug.moot.model.Post.Post;

/**
 * Receives a vote (or its withdrawal) on one subject of a poll.
 */
public interface PollListener {
    void submitPoll(PollHolder pollHolder, boolean newSelection, long pollNo, Post.Content.Poll content,
                    Post.Content.Poll.Subject subject);
}
