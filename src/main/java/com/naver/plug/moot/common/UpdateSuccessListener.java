/*
 * Success callback for comment updates that ignores the response body. It always publishes a
 * CommentPostEvent with the presenter's source, the edited comment and a null response, and that
 * null response is what separates it from a creation event.
 */
package com.naver.plug.moot.common;

import com.android.volley.Response;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.moot.model.comment.Comment;

final class UpdateSuccessListener implements Response.Listener {

    private final CommentPresenter presenter;
    private final Comment comment;

    private UpdateSuccessListener(CommentPresenter presenter, Comment comment) {
        this.presenter = presenter;
        this.comment = comment;
    }

    public static Response.Listener create(CommentPresenter presenter, Comment comment) {
        return new UpdateSuccessListener(presenter, comment);
    }

    @Override
    public void onResponse(Object response) {
        EventBus.post(new CommentPresenter.CommentPostEvent(presenter.source, comment, null));
    }
}
