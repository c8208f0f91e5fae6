/*
 * Drives the comment input for writing a comment, either for an article or in a reply list. bind
 * stores the comment and its list position and shows the view; when the view resumes, start copies
 * the comment's current content into the field. submit writes the typed text into that same
 * comment object and sends it by one of two request paths, chosen by cafe mode. It posts a
 * SendResult on the event bus on success and shows an alert on failure. The target given at
 * construction travels in every result, so subscribers can tell the two screens apart.
 */
package com.naver.plug.cafe.ui.comment;

import android.content.Context;
import android.text.InputFilter;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.RecordNotifier;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.analytics.CafeApi;
import com.naver.plug.cafe.api.analytics.CommentRequests;
import com.naver.plug.cafe.model.Comment;
import com.naver.plug.cafe.ui.AlertDialogFragment;
import com.naver.plug.cafe.util.MaxLengthFilter;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.RequestListener;

public class ReplyInputPresenter implements CommentInputContract.Presenter {

    /**
     * Result posted after a successful save; exactly one of response and error is set, depending
     * on which constructor built it.
     */
    public static class SendResult {

        public final CommentTarget target;

        public final Responses.CommentWriteResponse response;

        public final CommentRequests.CommentDetailResponse error;

        public final Comment comment;

        SendResult(final CommentTarget target, final Comment comment, final Responses.CommentWriteResponse response) {

            this.target = target;
            this.comment = comment;
            this.response = response;
            this.error = null;
        }

        SendResult(final CommentTarget target, final Comment comment, final CommentRequests.CommentDetailResponse error) {

            this.target = target;
            this.comment = comment;
            this.response = null;
            this.error = error;
        }
    }

    public enum CommentTarget {
        ARTICLE, REPLIES
    }

    private final CommentInputContract.InputView view;

    private Comment comment;

    private final CommentTarget target;

    /**
     * List position used only by the non-cafe save request; set by bind.
     */
    private int position;

    public ReplyInputPresenter(final CommentInputContract.InputView view, final CommentTarget target) {

        this.view = view;
        this.target = target;

        // Registers with the view at once, so the view can query layout and filters before it is
        // created.
        view.setPresenter(this);
    }

    @Override
    public void start() {

        // bind must run first, since comment stays null until then.
        view.setInputText(comment.content);
    }

    @Override
    public void submit(final Context context, final String text) {

        // The bound comment itself is changed. current captures it so that the callbacks report
        // this comment even if bind later replaces the field.
        comment.content = text;
        final Comment current = comment;

        if (GlinkSdk.isCafeMode()) {
            CafeApi.writeComment(current)
                .showProgress(true)
                .checkNetworkConnected(true)
                .execute(context, new RequestListener<Responses.CommentWriteResponse>() {

                    @Override
                    public void onSuccess(final Responses.CommentWriteResponse response) {

                        EventBus.post(new SendResult(target, current, response));
                        // Only comments for which isNewComment is true also notify RecordNotifier
                        // with their article id; the others only post the result.
                        if (current.isNewComment()) {
                            RecordNotifier.notifyCommentWritten(current.articleId);
                        }
                    }

                    @Override
                    public void onFailure(final PlugError error) {

                        AlertDialogFragment.newMessageBuilder(context, error.errorMessage)
                            .show();
                    }
                });
        } else {
            CommentRequests.saveComment(comment, position)
                .showProgress(true)
                .checkNetworkConnected(true)
                .execute(context, new RequestListener<CommentRequests.CommentDetailResponse>() {

                    @Override
                    public void onSuccess(final CommentRequests.CommentDetailResponse response) {

                        // A request that completes can still report failure in its body, and then
                        // the body's message is shown instead of a result being posted.
                        if (response.success) {
                            // The response is a CommentDetailResponse, so this picks the second
                            // SendResult constructor: subscribers find it in error, and response
                            // is null.
                            EventBus.post(new SendResult(target, current, response));
                            if (current.isNewComment()) {
                                RecordNotifier.notifyCommentWritten(current.articleId);
                            }
                        } else {
                            AlertDialogFragment.newMessageBuilder(context, response.getMessage())
                                .show();
                        }
                    }

                    @Override
                    public void onFailure(final PlugError error) {

                        AlertDialogFragment.newMessageBuilder(context, error.errorMessage)
                            .show();
                    }
                });
        }
    }

    public void bind(final Comment comment, final int position) {

        this.comment = comment;
        this.position = position;

        view.showInput();
    }

    @Override
    public boolean isCancelOnTouchOutside() {

        return false;
    }

    @Override
    public InputFilter[] getInputFilters() {

        // Caps the field at 1000 through MaxLengthFilter, where TextInputPresenter uses 65.
        return new InputFilter[] { new MaxLengthFilter(1000) };
    }
}
