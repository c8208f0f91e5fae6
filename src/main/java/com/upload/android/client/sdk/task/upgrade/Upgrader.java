package com.upload.android.client.sdk.task.upgrade;

import android.util.Log;

import com.a.a.a.a.core.UploadManager;
import com.upload.sdk.android.core.common.SosVersion;

/**
 * Runs once when a newer library version first starts: the cached upload metadata of the older
 * version is dropped, as its uploads cannot be resumed by this one.
 */
public class Upgrader extends Thread {

    private final SosVersion previousVersion;
    private final SosVersion currentVersion;

    public Upgrader(SosVersion previousVersion, SosVersion currentVersion) {
        this.previousVersion = previousVersion;
        this.currentVersion = currentVersion;
    }

    @Override
    public void run() {
        int removed = UploadManager.clearMetaData();
        Log.d(Upgrader.class.getSimpleName(), "Upgraded " + previousVersion + " -> " + currentVersion
                + ", removed " + removed + " cached meta data file(s).");
    }
}
