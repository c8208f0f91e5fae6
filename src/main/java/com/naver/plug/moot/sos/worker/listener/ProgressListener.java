package com.naver.plug.moot.sos.worker.listener;

/**
 * Progress of the upload of the file at index: current of total (bytes or units).
 */
public interface ProgressListener {
    void onProgressChanged(int index, long current, long total);
}
