/*
 * Volley listener used for edit-post calls. It hands each response to ApiCallWorker.handleResult
 * as a MootPostingResult and marks the step as a completed post.
 */
package com.naver.plug.moot.sos.worker;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

final class ApiCallResponseListener implements Response.Listener {
    private final ApiCallWorker worker;

    private ApiCallResponseListener(ApiCallWorker worker) {
        this.worker = worker;
    }

    public static Response.Listener create(ApiCallWorker worker) {
        return new ApiCallResponseListener(worker);
    }

    @Override
    public void onResponse(Object response) {
        // The cast relies on the request being typed for MootPostingResult; any other response
        // object throws ClassCastException here.
        this.worker.handleResult((MootResponses.MootPostingResult) response, true);
    }
}
