/*
 * Runs posting as ordered steps. The constructor adds a photo step only if there are new photos, a
 * video step only if there are new videos, and always ends with a posting step. start walks the
 * steps through nextStep, which gives each step a worker chosen by its phase. The workers report
 * back through the on* callbacks, which are posted to a main-thread handler. The finished flag
 * ensures the listener gets at most one of posted, failed or cancelled, and that no step starts
 * after that outcome.
 */
package com.naver.plug.moot.sos;

import android.os.Handler;
import android.os.Looper;

import com.naver.plug.cafe.util.Logger;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.sos.entity.PhotoStepData;
import com.naver.plug.moot.sos.entity.PostingStepData;
import com.naver.plug.moot.sos.entity.StepBaseData;
import com.naver.plug.moot.sos.entity.VideoStepData;
import com.naver.plug.moot.sos.worker.ApiCallWorker;
import com.naver.plug.moot.sos.worker.PhotoWorker;
import com.naver.plug.moot.sos.worker.PostingWorker;
import com.naver.plug.moot.sos.worker.VideoUploadWorker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Posts a lounge post step by step: uploads its new photos, then its new videos, then sends the
 * post. Each step runs in its worker; the workers report here, and the outcome goes to the
 * listener on the main thread.
 */
public class MootStepwiseTaskService {
    private static final Logger LOG = Logger.getLogger("MootStepwiseTaskService");

    public interface PostingListener {
        void onProgress(int percent);

        void onPosted(Post post);

        void onFailed(String message);

        void onCancelled();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<StepBaseData> steps = new ArrayList<>();
    private final PostingListener listener;
    private PostingWorker current;
    /**
     * Starts at -1 so that the first nextStep pre-increments it to 0.
     */
    private int stepIndex = -1;
    /**
     * Set by the first failure, cancellation or posting result. After that, progress is dropped
     * and nextStep does nothing.
     */
    private boolean finished;

    /**
     * The new (local) photos and videos of the post are keyed by their place in its contents.
     */
    public MootStepwiseTaskService(Post post, String serviceUserId, PostingListener listener) {
        this.listener = listener;
        Map<String, Post.Content.Photo> photos = new LinkedHashMap<>();
        Map<String, Post.Content.Video> videos = new LinkedHashMap<>();
        List<Post.Content> contents = post.getContents();
        // Each key is the content's index as text. For contents [text, new photo, old video, new
        // video], photos becomes {"1"} and videos {"3"}. LinkedHashMap keeps them in content
        // order. With null contents the loop never runs, and only the posting step is added.
        for (int i = 0; contents != null && i < contents.size(); i++) {
            Object content = contents.get(i).getContent();
            if (content instanceof Post.Content.Photo && ((Post.Content.Photo) content).isNew()) {
                photos.put(String.valueOf(i), (Post.Content.Photo) content);
            } else if (content instanceof Post.Content.Video && ((Post.Content.Video) content).isNew()) {
                videos.put(String.valueOf(i), (Post.Content.Video) content);
            }
        }
        if (!photos.isEmpty()) {
            steps.add(new PhotoStepData(photos));
        }
        if (!videos.isEmpty()) {
            steps.add(new VideoStepData(videos, serviceUserId));
        }
        // Always added last, so a post with no new media still gets sent.
        steps.add(new PostingStepData(post));
    }

    public void start() {
        nextStep();
    }

    public void cancel() {
        // Reaches only a worker that has started, and only until an outcome is known. The
        // cancelled outcome reaches the listener only if the worker later reports onStepCancelled.
        if (current != null && !finished) {
            current.cancelWork();
        }
    }

    /**
     * A step with nothing left to do (no valid file) is passed over.
     */
    private void nextStep() {
        // Nothing runs once an outcome is known. Stepping past the last step, as happens after the
        // posting step, is a no-op.
        if (finished || ++stepIndex >= steps.size()) {
            return;
        }
        StepBaseData data = steps.get(stepIndex);
        PostingWorker worker = createWorker(data);
        // A worker that rejects its data is skipped, and the next step starts at once. The
        // recursion is at most three deep, one level per step.
        if (worker.validateStatus(data)) {
            current = worker;
            worker.execute(data);
        } else {
            nextStep();
        }
    }

    private PostingWorker createWorker(StepBaseData data) {
        // PHOTO_UPLOAD and VIDEO_UPLOAD get their upload workers; every other phase, including
        // API_CALL, gets ApiCallWorker.
        switch (data.phase) {
            case PHOTO_UPLOAD:
                return new PhotoWorker(this);
            case VIDEO_UPLOAD:
                return new VideoUploadWorker(this);
            default:
                return new ApiCallWorker(this);
        }
    }

    public void onStepProgress(StepBaseData data, final int percent, int done, int total) {
        // Only percent reaches the listener; data, done and total are ignored here.
        handler.post(() -> {
            if (!finished) {
                listener.onProgress(percent);
            }
        });
    }

    public void onStepCompleted(final StepBaseData data) {
        // Advancing happens on the main thread; nextStep itself stops if an outcome was already
        // reported.
        handler.post(() -> {
            LOG.debug("step completed: %s", data.getStepId());
            nextStep();
        });
    }

    public void onStepFailed(StepBaseData data, final String message) {
        handler.post(() -> {
            if (!finished) {
                finished = true;
                listener.onFailed(message);
            }
        });
    }

    public void onStepCancelled(StepBaseData data) {
        handler.post(() -> {
            if (!finished) {
                finished = true;
                listener.onCancelled();
            }
        });
    }

    /**
     * Only logs; it neither posts to the handler nor advances to the next step.
     */
    public void onVideoUploaded(StepBaseData data) {
        LOG.debug("video uploaded: %s", data.getStepId());
    }

    public void onPostingDone(final StepBaseData data) {
        handler.post(() -> {
            if (!finished) {
                finished = true;
                // Casts the data to PostingStepData and hands its post to the listener.
                listener.onPosted(((PostingStepData) data).getPost());
            }
        });
    }
}
