/*
 * Error listener for the photo step's request. It wraps the PlugError's errorMessage in a plain
 * Exception and hands that to PhotoWorker.handleException, together with the worker's step data as
 * it stands when the error arrives.
 */
package com.naver.plug.moot.sos.worker;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootRequestListener;

/**
 * Fails the photo step when no upload key can be had.
 */
final class PhotoErrorListener implements MootRequestListener {
    private final PhotoWorker worker;

    private PhotoErrorListener(PhotoWorker worker) {
        this.worker = worker;
    }

    public static MootRequestListener create(PhotoWorker worker) {
        return new PhotoErrorListener(worker);
    }

    @Override
    public void onError(PlugError error) {
        worker.handleException(worker.stepData, new Exception(error.errorMessage));
    }
}
