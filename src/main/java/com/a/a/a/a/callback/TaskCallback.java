/*
 * Callback for task-based uploads. Subclasses must handle general and per-task errors, while the
 * start, submission, chunk, unit, resource, retry and finish events are optional no-op hooks.
 * Progress always enters through updateProgress, which is final and synchronized, so calls from
 * several upload threads reach reportProgress one at a time.
 */
package com.a.a.a.a.callback;

import com.upload.sdk.android.core.common.RequestType;
import com.a.a.a.a.model.ResourceEntry;
import com.a.a.a.a.model.TransferStats;
import com.media.upload.android.sdk.task.UploadTask;

import java.util.List;

public abstract class TaskCallback extends BaseCallback {

    public abstract void onError(final Exception e);

    public abstract void onTaskError(final String taskId, final Exception e);

    public void onChunkSize(long chunkSize) {
    }

    public void onUnitUploaded(int unitCount, int totalUnitCount, TransferStats transferStats) {
    }

    protected void reportProgress(final long uploadFileSize,
                                  final long uploadedFileSize,
                                  final int totalNumberOfUnits,
                                  final int numberOfUploadedUnits) {

    }

    public void onResourceUploaded(final ResourceEntry resourceEntry,
                                   final TransferStats transferStats) {
    }

    public void onStart() {
    }

    public void onSubmitted(final List<UploadTask> tasks) {
    }

    public void onFinish() {
    }

    public void onRetry(int retryCount) {
    }

    public void onRetryError(RequestType type, int unitNum, long length, Exception exception) {
    }

    /**
     * Subclasses override reportProgress, not this method. The lock is on the callback instance,
     * so a slow override holds up every other thread reporting to the same callback.
     */
    public final synchronized void updateProgress(long uploadFileSize, long uploadedFileSize,
                                                  int totalNumberOfUnits, int numberOfUploadedUnits) {
        reportProgress(uploadFileSize, uploadedFileSize, totalNumberOfUnits, numberOfUploadedUnits);
    }

}
