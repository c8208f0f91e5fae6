/*
 * Error listener for the video upload token request. It passes the PlugError unchanged to
 * VideoUploadWorker.onVideoTokenError, and it is built only through create, typed as
 * MootRequestListener.
 */
package com.naver.plug.moot.sos.worker;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootRequestListener;

/**
 * Fails the video step when no upload token can be had.
 */
final class VideoTokenErrorListener implements MootRequestListener {
    private final VideoUploadWorker worker;

    private VideoTokenErrorListener(VideoUploadWorker worker) {
        this.worker = worker;
    }

    public static MootRequestListener create(VideoUploadWorker worker) {
        return new VideoTokenErrorListener(worker);
    }

    @Override
    public void onError(PlugError error) {
        worker.onVideoTokenError(error);
    }
}
