package com.naver.plug.moot.sos.worker;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootRequestListener;

/**
 * Fails the step with the server's message when the post cannot be created.
 */
final class CreatePostErrorListener implements MootRequestListener {
    private final ApiCallWorker worker;

    private CreatePostErrorListener(ApiCallWorker worker) {
        this.worker = worker;
    }

    public static MootRequestListener create(ApiCallWorker worker) {
        return new CreatePostErrorListener(worker);
    }

    @Override
    public void onError(PlugError error) {
        worker.handleApiError(error);
    }
}
