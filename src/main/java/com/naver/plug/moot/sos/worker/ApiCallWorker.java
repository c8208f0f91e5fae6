/*
 * Final posting step, which sends the post itself. validateStatus accepts live PostStepData and
 * stores it; doInBackground then builds an edit request when the post already has a number, or a
 * create request otherwise. Results come back through listener objects: errors reach
 * handleApiError, which fails the step, and successes reach handleResult. handleResult marks the
 * phase DONE, copies the server-assigned board, post and lounge numbers onto the post, and tells
 * the service that posting is done. validateStatus must run before execution, because it sets both
 * stepData and postingData.
 */
package com.naver.plug.moot.sos.worker;

import com.naver.plug.cafe.util.Logger;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootApi;
import com.naver.plug.moot.api.request.MootRequest;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.sos.MootStepwiseTaskService;
import com.naver.plug.moot.sos.entity.PostStepData;
import com.naver.plug.moot.sos.entity.PostingPhase;
import com.naver.plug.moot.sos.entity.PostingStepData;
import com.naver.plug.moot.sos.entity.StepBaseData;

public class ApiCallWorker extends PostingWorker {
    private static final Logger LOG2 = Logger.getLogger("ApiCallWorker");

    private MootRequest<MootResponses.MootPostingResult> postRequest;
    private PostStepData postingData;

    public ApiCallWorker(MootStepwiseTaskService service) {
        super(service, PostingPhase.API_CALL);
    }

    /**
     * Reports failure with the server's message and leaves the phase unchanged.
     */
    void handleApiError(final PlugError error) {
        LOG2.debug("========= error : %s", error.errorMessage);
        service.onStepFailed(this.stepData, error.errorMessage);
    }

    void handleResult(final MootResponses.MootPostingResult result, boolean isPost) {
        LOG2.debug("response");

        // DONE is set before the service is notified, so a later validateStatus on the same data
        // rejects it.
        this.stepData.phase = PostingPhase.DONE;

        if (this.stepData instanceof PostingStepData) {
            // A null result or null data still completes the step; the post then keeps the numbers
            // it already had.
            if (result != null && result.data != null) {
                ((PostingStepData) this.stepData).getPost().setBoardNo(result.data.getPostKey().getBoardNo());
                ((PostingStepData) this.stepData).getPost().setPostNo(result.data.getPostKey().getPostNo());
                ((PostingStepData) this.stepData).getPost().setLoungeNo(result.data.getPostKey().getLoungeNo());
            }
            ((PostingStepData) this.stepData).setCompleted(isPost);
        }

        service.onPostingDone(this.stepData);
    }

    protected StepBaseData runApiCall(StepBaseData... stepBaseData) {
        LOG2.debug(":::PostingWorker : ApiCallWorker start -> %s (phase:%s)", this.stepData.getStepId(), this.stepData.phase.name());
        final Post post = this.postingData.getPost();

        // The request is built once per worker; a later run leaves the stored request as it is.
        if (this.postRequest == null) {
            // A nonzero post number means the post already exists, so it is edited in place. Zero
            // means a new post in the given lounge and board.
            if (post.getPostNo() != 0) {
                this.postRequest = MootApi.editPost(post.getLoungeNo(), post.getBoardNo(), post.getPostNo(), post,
                        ApiCallResponseListener.create(this),
                        ApiCallErrorListener.create(this));
            } else {
                this.postRequest = MootApi.createPost(post.getLoungeNo(), post.getBoardNo(), post,
                        CreatePostResponseListener.create(this), CreatePostErrorListener.create(this));
            }
        }
        LOG2.debug(":::PostingWorker : ApiCallWorker run thread -> %s", this.stepData.getStepId());
        // Returns at once; the outcome arrives later through the listeners, not through this
        // return value.
        return this.stepData;
    }


    @Override
    public void onCancel() {

    }

    @Override
    public boolean validateStatus(StepBaseData apiCallData) {
        LOG2.debug(":::PostingWorker : ApiCallWorker valifyStatus");
        boolean isValid = false;

        this.stepData = apiCallData;

        // Rejects null, cancelled or finished data and any type other than PostStepData. stepData
        // is assigned even when the check fails.
        if (this.stepData != null
                && this.stepData.phase != PostingPhase.CANCEL
                && this.stepData.phase != PostingPhase.DONE
                && this.stepData instanceof PostStepData)
        {
            this.postingData = (PostStepData) this.stepData;
            isValid = true;
        }

        return isValid;
    }


    @Override
    protected StepBaseData doInBackground(StepBaseData... apiCallData) {
        return runApiCall(apiCallData);
    }
}
