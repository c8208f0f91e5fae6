/*
 * Adapts the request error callback to an ApiCallWorker, forwarding each PlugError to
 * handleApiError so that the step is reported as failed.
 */
package com.naver.plug.moot.sos.worker;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootRequestListener;

final class ApiCallErrorListener implements MootRequestListener {
    private final ApiCallWorker worker;
    private ApiCallErrorListener(ApiCallWorker worker) {
        this.worker = worker;
    }

    /**
     * The only way to build an instance, since the constructor is private.
     */
    public static MootRequestListener create(ApiCallWorker worker) {
        return new ApiCallErrorListener(worker);
    }

    @Override
    public void onError(PlugError error) {
        this.worker.handleApiError(error);
    }
}
