/*
 * Base class for task listeners. UploadTask calls the public final notify methods, which lock on
 * the listener and forward to overridable no-op hooks. A listener's hooks therefore never run at
 * the same time, even when its tasks run on several threads.
 */
package com.media.upload.android.sdk.task.listener;

import com.media.upload.android.sdk.task.UploadTask;

public abstract class TaskListener {
    public final synchronized void notifyAdded( UploadTask task) {
        onAdded(task);
    }

    protected void onAdded( UploadTask task) {
    }

    public final synchronized void notifyStarted( UploadTask task) {
        onStarted(task);
    }

    protected void onStarted( UploadTask task) {
    }

    public final synchronized void notifyCancelled( UploadTask task) {
        onCancelled(task);
    }

    protected void onCancelled( UploadTask task) {
    }

    public final synchronized void notifyFinished( UploadTask task) {
        onFinished(task);
    }

    protected void onFinished( UploadTask task) {
    }
}
