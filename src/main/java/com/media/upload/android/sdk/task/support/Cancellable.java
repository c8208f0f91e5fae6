/*
 * Lets long-running upload work poll whether its caller has cancelled it.
 */
package com.media.upload.android.sdk.task.support;

public interface Cancellable {
    public boolean isCancelled();
}
