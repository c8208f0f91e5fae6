/*
 * Volley success listener for the video upload token request. It passes the token response
 * unchanged to VideoUploadWorker.onVideoToken, which continues the video step. It is built only
 * through create.
 */
package com.naver.plug.moot.sos.worker;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

/**
 * Starts the video uploads with the upload token.
 */
final class VideoTokenResponseListener implements Response.Listener<MootResponses.MootVideoToken> {
    private final VideoUploadWorker worker;

    private VideoTokenResponseListener(VideoUploadWorker worker) {
        this.worker = worker;
    }

    public static Response.Listener<MootResponses.MootVideoToken> create(VideoUploadWorker worker) {
        return new VideoTokenResponseListener(worker);
    }

    @Override
    public void onResponse(MootResponses.MootVideoToken response) {
        worker.onVideoToken(response);
    }
}
