/*
 * Volley success listener for the create-post request. It passes the posting result to
 * ApiCallWorker.handleResult with true. The private constructor makes create the only way to build
 * one, and create returns it typed as the Volley listener.
 */
package com.naver.plug.moot.sos.worker;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

/**
 * Hands the created post's keys to the worker, marking the post completed.
 */
final class CreatePostResponseListener implements Response.Listener<MootResponses.MootPostingResult> {
    private final ApiCallWorker worker;

    private CreatePostResponseListener(ApiCallWorker worker) {
        this.worker = worker;
    }

    public static Response.Listener<MootResponses.MootPostingResult> create(ApiCallWorker worker) {
        return new CreatePostResponseListener(worker);
    }

    @Override
    public void onResponse(MootResponses.MootPostingResult response) {
        worker.handleResult(response, true);
    }
}
