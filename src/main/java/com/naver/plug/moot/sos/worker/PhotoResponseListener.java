/*
 * Receives the photo upload key, stores it on the PhotoWorker and then starts the per-photo
 * uploads, so uploadPhotos always runs with the key in place.
 */
package com.naver.plug.moot.sos.worker;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

final class PhotoResponseListener implements Response.Listener {
    private final PhotoWorker worker;
    private PhotoResponseListener(PhotoWorker worker) {
        this.worker = worker;
    }

    public static Response.Listener create(PhotoWorker worker) {
        return new PhotoResponseListener(worker);
    }

    @Override
    public void onResponse(Object response) {
        // Stored before uploadPhotos runs, because each upload request is built from this key.
        this.worker.uploadKey = (MootResponses.MootPhotoUploadKeyResponse) response;
        this.worker.uploadPhotos();
    }
}
