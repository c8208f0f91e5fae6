/*
 * Base AsyncTask for one posting step. Each subclass checks and stores its StepBaseData in
 * validateStatus, does its work in doInBackground, and reports back to the shared
 * MootStepwiseTaskService. cancelWork marks the phase CANCEL, lets the subclass stop its work, and
 * then notifies the service.
 */
package com.naver.plug.moot.sos.worker;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.naver.plug.cafe.util.Logger;
import com.naver.plug.moot.sos.MootStepwiseTaskService;
import com.naver.plug.moot.sos.entity.PostingPhase;
import com.naver.plug.moot.sos.entity.StepBaseData;

public abstract class PostingWorker extends AsyncTask<StepBaseData, Void, StepBaseData> {
    private static final Logger LOG = Logger.getLogger("AbstractPostingWorker");

    /**
     * The lint suppression covers this service reference held by the task.
     */
    @SuppressLint("StaticFieldLeak")
    protected MootStepwiseTaskService service;

    final protected PostingPhase phase;
    protected StepBaseData stepData;

    PostingWorker(MootStepwiseTaskService service, PostingPhase phase) {
        this.service = service;
        this.phase = phase;
    }

    private void handleError(final StepBaseData data, String message) {
        service.onStepFailed(data, message);
        LOG.debug(":::PostingWorker : handleError -> %s -> %s (%s)", data.getStepId(), data.phase, message);
    }

    protected abstract void onCancel();

    /**
     * A null exception is reported with an empty message.
     */
    void handleException(final StepBaseData data, Exception e) {
        handleError(data, e != null ? e.getMessage() : "");
    }

    public abstract boolean validateStatus(StepBaseData data);

    /**
     * Needs stepData set by validateStatus. The phase becomes CANCEL before onCancel, so callbacks
     * that arrive later can see it.
     */
    public void cancelWork() {
        LOG.debug(":::PostingWorker : cancel -> %s -> %s", this.stepData.getStepId(), this.stepData.phase);
        this.stepData.phase = PostingPhase.CANCEL;
        onCancel();
        // The service hears of it once, here: a worker's own cancelled result is then ignored.
        service.onStepCancelled(this.stepData);
    }
}
