/*
 * Lets the upload library poll for cancellation. isCancelled reads the video worker's cancelled
 * flag on each call. A cancel made after this object was created is therefore seen at the next
 * poll.
 */
package com.naver.plug.moot.sos.worker;

import com.media.upload.android.sdk.task.support.Cancellable;

/**
 * Tells the upload library whether the video step was cancelled.
 */
final class UploadCancellable implements Cancellable {
    private final VideoUploadWorker worker;

    private UploadCancellable(VideoUploadWorker worker) {
        this.worker = worker;
    }

    public static Cancellable create(VideoUploadWorker worker) {
        return new UploadCancellable(worker);
    }

    @Override
    public boolean isCancelled() {
        return worker.cancelled.get();
    }
}
