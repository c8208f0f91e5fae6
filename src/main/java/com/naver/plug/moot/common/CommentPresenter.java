/*
 * Drives the comment input screen by registering itself with the view, taking the comment to edit
 * through setComment, filling the input in start and, in submit, sending the text to MootApi as a
 * create or an update. Results come back through four package listeners that hold this presenter.
 * They report success as a CommentPostEvent on EventBus and failure as an alert dialog.
 */
package com.naver.plug.moot.common;

import android.content.Context;
import android.text.InputFilter;

import com.naver.plug.cafe.ui.AlertDialogFragment;
import com.naver.plug.cafe.ui.comment.CommentInputContract;
import com.naver.plug.cafe.util.MaxLengthFilter;
import com.naver.plug.moot.api.request.MootApi;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.comment.Comment;

public class CommentPresenter implements CommentInputContract.Presenter {
    public enum Source { ARTICLE, REPLIES, }

    private final CommentInputContract.InputView view;
    /**
     * Package-visible so the success listeners can copy it into each event, tagging it with the
     * Source this presenter was built with.
     */
    final Source source;
    /**
     * Null until setComment is called, and start and submit dereference it, so setComment must
     * come first.
     */
    private Comment comment;

    public CommentPresenter(CommentInputContract.InputView view, Source source) {
        this.view = view;
        this.source = source;
        view.setPresenter(this);
    }

    void showUploadError(Context context) {
        String message = "Failed to upload a comment.";
        AlertDialogFragment.newMessageBuilder(context, message).show();
    }

    public void setComment(Comment comment) {
        this.comment = comment;
        view.showInput();
    }

    @Override
    public boolean isCancelOnTouchOutside() {
        return false;
    }

    @Override
    public InputFilter[] getInputFilters() {
        return new InputFilter[] {
                new MaxLengthFilter(1000),
        };
    }

    @Override
    public void start() {
        view.setInputText(comment.getText());
    }

    @Override
    public void submit(Context context, String text) {
        // update
        comment.setText(text);

        // Copies the field into a local so the listeners keep this comment even if setComment
        // replaces the field before the request finishes.
        Comment comment = this.comment;

        if (comment.isNewComment()) {
            MootApi.createComment(comment.getLoungeNo(), comment.getBoardNo(), comment.getPostNo(),
                    comment, PostSuccessListener.create(this, comment), PostErrorListener.create(this, context));
        } else {
            MootApi.updateComment(comment.getLoungeNo(), comment.getBoardNo(), comment.getPostNo(),
                    comment, UpdateSuccessListener.create(this, comment), UpdateErrorListener.create(this, context));
        }
    }

    public static class CommentPostEvent {

        public final Source source;
        public final Comment comment;
        public final MootResponses.MootCommentPostResponse response;

        CommentPostEvent(Source source, Comment comment, MootResponses.MootCommentPostResponse response) {
            this.source = source;
            this.comment = comment;
            this.response = response;
        }
    }
}
