/*
 * Video upload step of posting. validateStatus accepts VideoStepData holding at least one new
 * video. doInBackground gathers the new videos' local paths in index order, builds a progress
 * listener and an UploadListener, and then requests an upload token. When the token arrives,
 * onVideoToken starts the uploads through UploadHelper unless a cancel came first. Each finished
 * file writes its id and url back by index; onComplete then copies id, url and size onto every new
 * video and completes the step, or reports cancellation or failure instead.
 */
package com.naver.plug.moot.sos.worker;

import com.a.a.a.a.model.ResourceEntry;
import com.a.a.a.a.model.TransferStats;
import com.media.upload.android.sdk.task.support.Cancellable;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootApi;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.model.comment.PhotoMetadata;
import com.naver.plug.moot.model.sos.SosError;
import com.naver.plug.moot.model.sos.SosFileResultMessage;
import com.naver.plug.moot.sos.MootStepwiseTaskService;
import com.naver.plug.moot.sos.worker.listener.ProgressListener;
import com.naver.plug.moot.sos.worker.listener.UploadListener;
import com.naver.plug.moot.sos.entity.PostingPhase;
import com.naver.plug.moot.sos.entity.StepBaseData;
import com.naver.plug.moot.sos.entity.VideoStepData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoUploadWorker extends PostingWorker {
    private static final Logger LOG4 = Logger.getLogger("VideoUploadWorker");

    /**
     * The step data, cast once validateStatus accepts it.
     */
    VideoStepData videoData;
    // cancel사용을 위한 UploadListener 및 Cancellable 객체 정의
    Cancellable uploadListener;
    UploadListener uploader;
    /**
     * Set by onCancel and read in onComplete, so results that arrive after a cancel are reported
     * as cancellation.
     */
    AtomicBoolean cancelled;
    /**
     * Local paths of the new videos; position i matches the index given to the upload callbacks.
     */
    ArrayList<String> paths;
    /**
     * Number of new videos seen by validateStatus; only whether it is above zero is used.
     */
    private int validCount = 0;

    public VideoUploadWorker(MootStepwiseTaskService service) {
        super(service, PostingPhase.VIDEO_UPLOAD);
        this.cancelled = new AtomicBoolean(false);
        // Passed with every upload; its isCancelled check in onVideoToken stops uploads from
        // starting after a cancel.
        this.uploadListener = UploadCancellable.create(this);
    }

    // Called with the upload token: starts the uploads unless the work was cancelled meanwhile.
    void onVideoToken(MootResponses.MootVideoToken token) {
        if (uploadListener.isCancelled()) {
            service.onStepCancelled(this.stepData);
        } else {
            // The service user id goes in as the bucket and the token's version as the key. paths
            // and uploader were set by runVideoUpload before the token was requested.
            UploadHelper.uploadVideos(videoData.getServiceUserId(), token.data.getVersion(), token.data.getToken(),
                    paths, uploader, uploadListener);
        }
    }

    void onVideoTokenError(PlugError error) {
        // The token error's details are dropped: a bare Exception has a null message, so the step
        // fails with a null message.
        handleException(this.stepData, new Exception());
    }

    protected StepBaseData runVideoUpload(StepBaseData... videoUploadData) {
        LOG4.debug(":::PostingWorker : VideoUploadWorker start -> %s (phase:%s)", this.stepData.getStepId(), this.stepData.phase.name());
        final Map<String, Post.Content.Video> videos = this.videoData.getVideos();
        final HashMap<Post.Content.Video, Integer> videoIndex = new HashMap<Post.Content.Video, Integer>();
        final HashMap<Integer, Post.Content.Video> indexVideoMap = new HashMap<Integer, Post.Content.Video>();

        paths = new ArrayList<String>();
        int count = 0;
        // Example: with three videos where only the second is new, paths has one entry at index 0,
        // mapped to that video.
        for (String key : videos.keySet()) {
            Post.Content.Video video = videos.get(key);
            // Videos already on the server keep their id; only new ones are uploaded.
            if (!video.isNew()) {
                continue;
            }
            paths.add(video.getImageUrl());
            videoIndex.put(video, count);
            indexVideoMap.put(Integer.valueOf(count), video);
            count++;
        }

        ProgressListener progress = new ProgressListener() {
            private int percent = 0;

            @Override
            public void onProgressChanged(int number, long currentBytes, long uploadTotal) {
                LOG4.debug(":::PostingWorker : PhotoWorker onProgressChanged -> index = " + number + ", progress " + currentBytes + ", total = " + uploadTotal);
                // Percent of the current transfer: 5 MB sent of 20 MB gives 25. The -1 counts mean
                // no per-file count is reported.
                percent = (int)((100 * currentBytes) / uploadTotal);
                service.onStepProgress(VideoUploadWorker.this.stepData, percent, -1, -1);
            }
        };

        uploader = new UploadListener(paths, progress) {
            @Override
            public void cancel() {
                super.cancel();
            }

            @Override
            public void onUploaded(int number, ResourceEntry entry, TransferStats stats) {
                super.onUploaded(number, entry, stats);
                // number is the index from ForwardingCallback, so indexVideoMap returns the video
                // whose path sat at that position.
                indexVideoMap.get(number).setVideoId(entry.getId());
                indexVideoMap.get(number).setImageUrl(entry.getUrl());
                service.onVideoUploaded(VideoUploadWorker.this.stepData);
            }

            @Override
            public void onError(SosError error) {
                // Fails the step first, then logs the result code and message.
                handleException(VideoUploadWorker.this.stepData, new Exception());
                String message = String.format("VideoUploadFailed statusCode:%d result:%s", error.getResultCode(), error.getMessage());
                LOG4.error(message, new Throwable(message));
            }

            @Override
            public void onComplete(Map<Integer, SosFileResultMessage> sosFileResultMessages) {
                // Cancellation is checked first, so results that arrive after a cancel are not
                // applied.
                if (cancelled.get()) {
                    service.onStepCancelled(VideoUploadWorker.this.stepData);
                } else if (sosFileResultMessages != null && sosFileResultMessages.size() != 0) {
                    for (Map.Entry<Integer, Post.Content.Video> entry : indexVideoMap.entrySet()) {
                        Post.Content.Video video = entry.getValue();
                        int index = entry.getKey();
                        // Overwrites the id and url set in onUploaded, and adds width and height
                        // as metadata.
                        video.setVideoId(sosFileResultMessages.get(index).getId());
                        video.setImageUrl(sosFileResultMessages.get(index).getUrl());
                        video.setMetadata(new PhotoMetadata(sosFileResultMessages.get(index).getWidth(), sosFileResultMessages.get(index).getHeight()));
                    }
                    service.onStepCompleted(VideoUploadWorker.this.stepData);
                } else {
                    // A null or empty result map fails the step with an empty message.
                    handleException(VideoUploadWorker.this.stepData, null);
                }
            }
        };

        // Sent last, because its listener uses paths and uploader, which must already exist.
        MootApi.getVideoUploadToken(VideoTokenResponseListener.create(this), VideoTokenErrorListener.create(this));
        LOG4.debug(":::PostingWorker : VideoUploadWorker thread run -> %s", this.stepData.getStepId());
        return this.stepData;
    }

    @Override
    public void onCancel() {
        // uploader stays null until runVideoUpload has run.
        if (uploader != null) {
            uploader.cancel();
        }
        cancelled.set(true);
    }

    @Override
    public boolean validateStatus(StepBaseData videoUploadData) {

        LOG4.debug(":::PostingWorker : VideoUploadWorker valifyStatus");
        boolean isValid = false;

        this.stepData = videoUploadData;

        // A CANCEL phase makes validation fail at the first video. A null or empty map leaves
        // validCount at zero, which also fails.
        if (this.stepData != null
                && this.stepData.phase != PostingPhase.DONE
                && this.stepData instanceof VideoStepData) {
            this.videoData = (VideoStepData) this.stepData;
            Map<String, Post.Content.Video> videos = this.videoData.getVideos();
            if (videos != null && videos.size() > 0) {
                for (String key : videos.keySet()) {
                    Post.Content.Video video = videos.get(key);
                    if (this.stepData.phase != PostingPhase.CANCEL) {
                        // Only videos marked new count toward validCount.
                        if (video.isNew()) {
                            ++validCount;
                        }
                    } else {
                        return isValid;
                    }
                }
            }

            if (validCount > 0) {
                isValid = true;
            }
        }
        return isValid;
    }

    @Override
    protected StepBaseData doInBackground(StepBaseData... videoUploadData) {
        return runVideoUpload(videoUploadData);
    }
}
