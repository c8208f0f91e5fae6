/*
 * Photo upload step of posting. validateStatus drops new photos whose local file is missing or
 * empty and counts the rest in photoCount. onPreExecute creates the request list, and
 * doInBackground asks once for an upload key; its listener then calls uploadPhotos, which starts
 * one upload per photo. Each success swaps the photo's local path for the returned url and size,
 * reports progress, and completes the step when uploadedCount reaches photoCount. The first
 * failure cancels all outstanding requests and fails the step.
 */
package com.naver.plug.moot.sos.worker;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.api.ConnectionModels;
import com.naver.plug.cafe.api.analytics.CafeRequests;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.request.MootApi;
import com.naver.plug.moot.api.request.MootRequest;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.model.comment.PhotoMetadata;
import com.naver.plug.moot.sos.MootStepwiseTaskService;
import com.naver.plug.moot.sos.entity.PhotoStepData;
import com.naver.plug.moot.sos.entity.PostingPhase;
import com.naver.plug.moot.sos.entity.StepBaseData;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PhotoWorker extends PostingWorker {
    private static final Logger LOG3 = Logger.getLogger("PhotoWorker");

    /**
     * Written by PhotoResponseListener just before it calls uploadPhotos.
     */
    MootResponses.MootPhotoUploadKeyResponse uploadKey;
    /**
     * Outstanding upload requests. The list is set to null by cancelRequests, which lets the
     * failure callback tell that the step has already ended.
     */
    private List<Request<? extends Response>> requests;

    private MootRequest<MootResponses.MootPhotoUploadKeyResponse> uploadRequest;

    private PhotoStepData photoData;

    /**
     * Number of photos accepted in validateStatus; it is both the progress divisor and the
     * completion target.
     */
    private int photoCount = 0;

    private int uploadedCount = 0;

    public PhotoWorker(MootStepwiseTaskService service) {
        super(service, PostingPhase.PHOTO_UPLOAD);
    }

    final void uploadPhotos() {
        if (this.stepData.phase == PostingPhase.CANCEL) {
            return; // the key came after a cancel
        }
        // Each photo left in the map after validateStatus gets its own request, all built from the
        // same upload key.
        for (Map.Entry<String, Post.Content.Photo> entry : this.photoData.getPhotos().entrySet()) {
            final Post.Content.Photo photo = entry.getValue();

            final File file = new File(photo.getImageUrl());
            // A zero-length file is logged and skipped, so it adds to neither count.
            if (file.length() <= 0) {
                String message = String.format("PhotoUploadWorker::Failure FileSize=0, %s", photo);
                LOG3.error(message, new Throwable(message));
                continue;
            }

            Request<ConnectionModels.UploadResponse> request = CafeRequests.uploadMootPhoto(this.uploadKey, file);

            request.execute(GlinkSdk.getContext(), new RequestListener() {
                @Override
                public void onSuccess(Response response) {
                    this.handleUpload((ConnectionModels.UploadResponse) response);
                }

                public void handleUpload(final ConnectionModels.UploadResponse result) {
                    // Incremented before updateProgress, so with 3 photos the successes report
                    // 33%, 66% and 100%.
                    ++uploadedCount;
                    updateProgress();
                    String url = result.url;
                    // Replaces the local file path with the server url, so later steps send the
                    // uploaded address.
                    photo.setImageUrl(url);
                    photo.setMetadata(new PhotoMetadata(result.width, result.height));
                    // The step completes when the counts match; for example, with photoCount 2,
                    // the second success calls onStepCompleted.
                    if (photoCount == uploadedCount) {
                        PhotoWorker.this.service.onStepCompleted(PhotoWorker.this.stepData);
                    }
                }

                @Override
                public void onFailure(PlugError error) {
                    if (requests == null) {
                        return; // the step already failed or was cancelled
                    }
                    // Cancels every request and nulls the list, so later failures return early and
                    // the step fails only once.
                    cancelRequests();
                    handleException(PhotoWorker.this.stepData, null);
                }
            });
            // Tracked so cancelRequests can stop it later; this relies on onPreExecute having
            // created the list.
            requests.add(request);
        }
    }

    private void updateProgress() {
        // Integer division: 1 upload of 3 gives 100 / 3 = 33. photoCount is at least 1 whenever
        // validateStatus accepted the step.
        int percent = (uploadedCount * 100) / this.photoCount;
        service.onStepProgress(this.stepData, percent, uploadedCount, this.photoCount);
    }

    private void cancelRequests() {
        if (requests != null) {
            for (Request request : requests) {
                request.cancel();
            }
            // Setting the list to null makes a second call a no-op.
            requests = null;
        }
    }

    protected StepBaseData runPhotoUpload(StepBaseData... photoUploadData) {
        LOG3.debug(":::PostingWorker : PhotoWorker start -> %s (phase:%s)", this.stepData.getStepId(), this.stepData.phase.name());
        // Requests the upload key only once per worker; the uploads begin when
        // PhotoResponseListener receives it.
        if (this.uploadRequest == null) {
            this.uploadRequest = MootApi.getPhotoUploadKey(PhotoResponseListener.create(this), PhotoErrorListener.create(this));
        }
        return this.stepData;
    }

    @Override
    public void onCancel() {
        cancelRequests();
    }

    @Override
    public boolean validateStatus(StepBaseData photoUploadData) {
        LOG3.debug(":::PostingWorker : PhotoWorker valifyStatus");
        boolean isValid = false;

        this.stepData = photoUploadData;

        if (this.stepData != null && this.stepData instanceof PhotoStepData) {
            this.photoData = (PhotoStepData) this.stepData;
            Map<String, Post.Content.Photo> photos = this.photoData.getPhotos();

            if (photos != null && photos.size() >= 1) {
                if (this.stepData.phase != PostingPhase.CANCEL) {
                    // Walks the map with an explicit iterator so entries can be removed during the
                    // loop. Missing files are dropped silently; zero-length files are logged as
                    // errors, then dropped.
                    for (Iterator<String> keys = photos.keySet().iterator(); keys.hasNext(); ) {
                        Post.Content.Photo photo = photos.get(keys.next());
                        // Photos that are null or not marked new are neither counted nor removed.
                        if (photo != null && photo.isNew()) {
                            File file = new File(photo.getImageUrl());
                            if (!file.exists()) { //로컬에서 존재하지 않는 파일에 대해서는 검출에서 제외한다
                                keys.remove();
                            } else {
                                if (file.length() <= 0) {
                                    String message = String.format("PhotoWorker::FileSize = 0, %s", photo.getImageUrl());
                                    LOG3.error(message, new Throwable(message));
                                    keys.remove();
                                } else {
                                    ++photoCount;
                                }
                            }
                        }
                    }

                    // Valid only when at least one new photo with a non-empty file remains.
                    if ((photoCount >= 1)) {
                        isValid = true;
                    }
                }
            }
        }

        return isValid;
    }

    @Override
    protected StepBaseData doInBackground(StepBaseData... photoUploadData) {
        return runPhotoUpload(photoUploadData);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, so uploadPhotos always has a list to add
        // to.
        requests = new ArrayList<>();
    }
}
