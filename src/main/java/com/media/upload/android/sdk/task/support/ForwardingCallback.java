/*
 * Adapts TaskCallback events to an UploadCallback and adds the total chunk count given at
 * construction to each forwarded call. Progress, completion and submission first run the base
 * TaskCallback handling and then forward to the delegate. Failure and error events go straight to
 * the delegate, and onTaskError is forwarded as an onError that carries the status string.
 */
package com.media.upload.android.sdk.task.support;

import com.a.a.a.a.callback.TaskCallback;
import com.a.a.a.a.callback.UploadCallback;
import com.media.upload.android.sdk.task.UploadTask;
import com.a.a.a.a.model.ResourceEntry;
import com.a.a.a.a.model.TransferStats;

import java.util.List;

public class ForwardingCallback extends TaskCallback {
    int totalChunks;
    UploadCallback delegate;

    public ForwardingCallback(int totalChunks, UploadCallback callback) {
        this.totalChunks = totalChunks;
        delegate = callback;
    }

    @Override
    public void onUnitUploaded(int finishChunks, int remain, TransferStats result) {
        super.onUnitUploaded(finishChunks, remain, result);
        // Both received counts are passed on unchanged, after totalChunks.
        delegate.onUnitUploaded(totalChunks, finishChunks, remain, result);
    }

    @Override
    public void onResourceUploaded(ResourceEntry result, TransferStats summary) {
        super.onResourceUploaded(result, summary);
        delegate.onResourceUploaded(totalChunks, result, summary);
    }

    @Override
    public void onFailure(Exception exception) {
        delegate.onFailure(exception);
    };

    @Override
    public void onTaskError(String status, Exception exception) {
        delegate.onError(totalChunks, status, exception);
    }

    @Override
    public void onSubmitted(List<UploadTask> results) {
        super.onSubmitted(results);
        delegate.onSubmitted(totalChunks, results);
    }

    @Override
    public void onError(Exception exception) {
        delegate.onError(totalChunks, exception);
    }
}
