/*
 * Volley success listener that pairs the server reply with the comment it was sent for and hands
 * both to ArticleFragment.onPosted.
 */
package com.naver.plug.moot.ui.article;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.comment.Comment;

final class CommentResponseListener implements Response.Listener {
    private final ArticleFragment handler;
    private final Comment comment;

    private CommentResponseListener(ArticleFragment handler, Comment comment) {
        this.handler = handler;
        this.comment = comment;
    }

    public static Response.Listener create(ArticleFragment handler, Comment comment) {
        return new CommentResponseListener(handler, comment);
    }

    /**
     * Casts the untyped response to MootCommentPostResponse; a response of any other class throws
     * ClassCastException here.
     */
    @Override
    public void onResponse(Object response) {
        ArticleFragment.onPosted(this.handler, this.comment, (MootResponses.MootCommentPostResponse) response);
    }
}
