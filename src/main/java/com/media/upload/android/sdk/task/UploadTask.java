/*
 * Wraps an UploadRequest as a FutureTask and reports its lifecycle to an optional TaskListener.
 * Construction fires notifyAdded, a successful cancel fires notifyCancelled, and run fires
 * notifyStarted and then notifyFinished. The finished notification comes only after the request
 * has returned or thrown, so a listener can call get() without blocking.
 */
package com.media.upload.android.sdk.task;

import com.a.a.a.a.e.upload.UploadRequest;
import com.a.a.a.a.e.upload.UploadResponse;
import com.media.upload.android.sdk.task.listener.TaskListener;

import java.util.concurrent.FutureTask;

public class UploadTask extends FutureTask<UploadResponse> {
    private final TaskListener listener;
    private UploadRequest task;

    public UploadTask(UploadRequest task, TaskListener listener) {
        super(task);
        this.task = task;
        this.listener = listener;
        if (listener != null) {
            listener.notifyAdded(this);
        }
    }

    public UploadRequest getTask() {
        return task;
    }

    /**
     * Cancels without notifying the listener, so a listener can cancel its own tasks after an
     * error without getting an onCancelled call back for each one.
     */
    public boolean cancelTask(boolean mayInterruptIfRunning) {
        return super.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        boolean result = super.cancel(mayInterruptIfRunning);

        if (result && listener != null) {
            listener.notifyCancelled(this);
        }

        return result;
    }

    @Override
    public void run() {
        try {
            // An already cancelled task skips the started notification and execution, but the
            // finally block still reports it as finished, and get() then throws
            // CancellationException.
            if (!isCancelled()) {
                if (listener != null) {
                    listener.notifyStarted(this);
                }
                super.run();
            }
        } finally {
            if (listener != null) {
                listener.notifyFinished(this);
            }
        }
    }
}
