/*
 * Success callback for comment creation that holds the presenter and the comment that was sent. It
 * casts the response to a comment post response and, only when its data is present, publishes the
 * result on EventBus and notifies RecordNotifier with the post number.
 */
package com.naver.plug.moot.common;

import com.android.volley.Response;
import com.naver.glink.android.sdk.RecordNotifier;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.comment.Comment;

final class PostSuccessListener implements Response.Listener {

    private final CommentPresenter presenter;
    private final Comment comment;

    private PostSuccessListener(CommentPresenter presenter, Comment comment) {
        this.presenter = presenter;
        this.comment = comment;
    }

    public static Response.Listener create(CommentPresenter presenter, Comment comment) {
        return new PostSuccessListener(presenter, comment);
    }

    @Override
    public void onResponse(Object response) {
        MootResponses.MootCommentPostResponse commentPostResponse = (MootResponses.MootCommentPostResponse) response;
        // A response without data produces no event and no notification, and events posted here
        // always carry a non-null response, unlike those from the update path.
        if (commentPostResponse.data != null) {
            EventBus.post(new CommentPresenter.CommentPostEvent(presenter.source, comment, commentPostResponse));

            RecordNotifier.notifyChanged((int) comment.getPostNo());
        }
    }
}
