package com.media.upload.android.sdk.task.recheck;

import com.a.a.a.a.e.upload.UploadRequest;
import com.a.a.a.a.e.upload.UploadResponse;

/**
 * Sends a finished request once more on its own thread, to confirm the upload before completion
 * is reported; getResult() is null when that call failed.
 */
public class RecheckThread extends Thread {

    private final UploadRequest request;
    private volatile UploadResponse result;

    public RecheckThread(UploadRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        try {
            result = request.execute();
        } catch (Exception e) {
            result = null;
        }
    }

    public UploadResponse getResult() {
        return result;
    }
}
