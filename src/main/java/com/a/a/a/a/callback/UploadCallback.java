/*
 * Callback for uploads identified by an integer code. Subclasses must handle two error forms, one
 * of which also carries the failing URL. They may override hooks for unit progress, completion of
 * each resource, submission of tasks and the final result. The final result arrives as two maps,
 * resources and transfer stats, each keyed by an integer.
 */
package com.a.a.a.a.callback;

import com.a.a.a.a.model.ResourceEntry;
import com.a.a.a.a.model.TransferStats;
import com.media.upload.android.sdk.task.UploadTask;

import java.util.List;
import java.util.Map;

public abstract class UploadCallback extends BaseCallback {

    public abstract void onError(final int code, final Exception e);

    public abstract void onError(final int code, final String url, final Exception e);

    public void onUnitUploaded(int unitCount, int unitIndex, int chunkCount,
                               TransferStats transferStats) {
    }

    public void onResourceUploaded(final int code,
                                   final ResourceEntry resourceEntry,
                                   final TransferStats transferStats) {
    }

    public void onSubmitted(final int requestCode, final List<UploadTask> tasks) {
    }

    public void onResult(final Map<Integer, ResourceEntry> resources,
                         final Map<Integer, TransferStats> statsMap) {

    }
}
