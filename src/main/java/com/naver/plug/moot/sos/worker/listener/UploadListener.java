package com.naver.plug.moot.sos.worker.listener;

import android.graphics.Point;

import com.a.a.a.a.callback.UploadCallback;
import com.a.a.a.a.model.ResourceEntry;
import com.a.a.a.a.model.TransferStats;
import com.naver.plug.moot.model.sos.SosError;
import com.naver.plug.moot.model.sos.SosFileResultMessage;
import com.naver.plug.moot.sos.worker.UploadHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives the upload library's callbacks for a set of files, each reported with its index in
 * paths. Each finished file is reported by onUploaded; once every file is done, onComplete gets the
 * results by index. Any failure is reported once by onError.
 */
public class UploadListener extends UploadCallback {
    private final ArrayList<String> paths;
    private final ProgressListener progressListener;
    private final Map<Integer, SosFileResultMessage> results = new HashMap<>();
    private volatile boolean cancelled;
    private boolean failed;

    public UploadListener(ArrayList<String> paths, ProgressListener progressListener) {
        this.paths = paths;
        this.progressListener = progressListener;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * One file is uploaded: its id, cover url and size are kept. The last one completes the set.
     */
    public void onUploaded(int index, ResourceEntry entry, TransferStats stats) {
        Map<Integer, SosFileResultMessage> done = null;
        synchronized (results) {
            Point size = index < paths.size() ? UploadHelper.getVideoSize(paths.get(index)) : null;
            results.put(index, new SosFileResultMessage(entry.getId(), entry.getUrl(),
                    size == null ? 0 : size.x, size == null ? 0 : size.y));
            if (results.size() == paths.size()) {
                done = new HashMap<>(results);
            }
        }
        if (done != null) {
            onComplete(done);
        }
    }

    public void onError(SosError error) {
    }

    public void onComplete(Map<Integer, SosFileResultMessage> sosFileResultMessages) {
    }

    private void fail(int code, Exception e) {
        synchronized (results) {
            if (failed) {
                return;
            }
            failed = true;
        }
        onError(new SosError(code, e == null ? null : e.getMessage()));
    }

    @Override
    public void onResourceUploaded(int code, ResourceEntry resourceEntry, TransferStats transferStats) {
        onUploaded(code, resourceEntry, transferStats);
    }

    @Override
    public void onUnitUploaded(int index, int uploadedUnits, int totalUnits, TransferStats transferStats) {
        if (progressListener != null && totalUnits > 0) {
            progressListener.onProgressChanged(index, uploadedUnits, totalUnits);
        }
    }

    @Override
    public void onError(int code, Exception e) {
        fail(code, e);
    }

    @Override
    public void onError(int code, String url, Exception e) {
        fail(code, e);
    }

    @Override
    public void onFailure(Exception e) {
        fail(-1, e);
    }
}
