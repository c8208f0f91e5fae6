/*
 * Uploads a video in chunks as a Runnable. run creates an upload session, splits the output file
 * into chunks that UploadManager uploads in parallel, and then polls a validation request until
 * the server reports the video done or failed. Progress, completion and errors reach the
 * TaskCallback, partly through a ChunkUploadListener that all chunk tasks share. The Cancellable
 * is checked before uploading, after the chunks finish and on each validation poll, and any
 * exception in run becomes onError instead of being thrown.
 */
package com.media.upload.android.sdk.task.video;

import android.graphics.Point;
import android.util.Log;

import com.media.upload.android.sdk.constants.ErrorCode;
import com.upload.sdk.android.core.common.ExecutionMode;
import com.media.upload.android.sdk.constants.LogLevel;
import com.upload.sdk.android.core.common.RequestType;
import com.upload.sdk.android.core.common.UploadType;
import com.a.a.a.a.callback.RequestSigner;
import com.a.a.a.a.callback.TaskCallback;
import com.a.a.a.a.core.UploadManager;
import com.media.upload.android.sdk.model.request.params.SessionParams;
import com.media.upload.android.sdk.model.request.params.UnitParams;
import com.media.upload.android.sdk.model.request.params.ValidateParams;
import com.upload.sdk.android.core.model.response.DetailInfo;
import com.upload.sdk.android.core.model.response.DetailResponseBody;
import com.upload.sdk.android.core.model.response.UnitInfo;
import com.upload.sdk.android.core.model.response.UnitResponseBody;
import com.a.a.a.a.e.upload.UploadRequest;
import com.a.a.a.a.e.upload.UploadResponse;
import com.a.a.a.a.e.upload.UploadResultRequest;
import com.a.a.a.a.e.upload.UploadStatusRequest;
import com.a.a.a.a.e.upload.UploadUnitRequest;
import com.media.upload.android.sdk.task.UploadTask;
import com.media.upload.android.sdk.task.listener.ChunkUploadListener;
import com.media.upload.android.sdk.task.support.Cancellable;
import com.media.upload.android.sdk.model.Environment;
import com.a.a.a.a.model.TransferStats;
import com.a.a.a.a.network.DeviceInfo;
import com.a.a.a.a.network.FileUtil;
import com.a.a.a.a.network.LogParamsBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoUploader implements Runnable {

    File file;
    Environment source;
    /**
     * Holds the constructor's userId argument, which is passed as the user id to session creation
     * and to the chunk uploads.
     */
    String sessionToken;
    String uploadTitle;
    String outputPath;
    long videoLength;
    int chunkSize;
    TaskCallback callback;
    Cancellable cancelCheck;

    /**
     * Signer given to every request this uploader builds.
     */
    RequestSigner listener;

    /**
     * onStart fires here at construction, before run is ever scheduled, so callers get it even if
     * the runnable never runs.
     */
    public VideoUploader(final File file, final Environment env, final String userId, final String uploadTitle, final String outputUrl, final long videoLength, final int chunkSize, final RequestSigner listener, final TaskCallback callback, Cancellable cancelCheck) {
        if (callback != null) {
            callback.onStart();
        }
        this.file = file;
        this.source = env;
        this.sessionToken = userId;
        this.uploadTitle = uploadTitle;
        this.outputPath = outputUrl;
        this.videoLength = videoLength;
        this.callback = callback;
        this.cancelCheck = cancelCheck;
        this.listener = listener;
        this.chunkSize = chunkSize;
    }

    /**
     * Sends one VIDEO_SESSION request with a single attempt to the server URL, describing the
     * output file, the title and the size. Any failure is logged and dispatched, then rethrown to
     * run.
     */
    private UploadResponse<DetailResponseBody> createSession(final Environment source, final File movieFile, final String userId, final String uploadTitle, final String outputpath, final long size) {
        final File outputFile = new File(outputpath);
        UploadRequest<UploadResponse<DetailResponseBody>, DetailResponseBody> request = null;
        try {
            SessionParams p = new SessionParams(userId, uploadTitle, outputFile, size);
            request = new UploadResultRequest(movieFile, RequestType.VIDEO_SESSION, p, source.getServerUrl(), 1, listener, null);
            return request.execute();
        } catch (Exception e) {
            Log.e("ContentValues", ErrorCode.PREPARATION_FAILURE.getLogMessage() + " Exception = " + DeviceInfo.getStackTrace(e));
            UploadManager.dispatchLog(LogLevel.ERROR, LogParamsBuilder.buildLogParams(request, e));
            throw e;
        }
    }

    /**
     * Builds one UploadStatusRequest per chunk of outputFile, each with its index, the chunk
     * count, chunkSize and the y value of its Point from splitFileUnits. Before that, the callback
     * receives the output file's total length through onChunkSize.
     */
    private static List<UploadRequest> createChunkTasks(final String userId, final String uploadServerCode, final String uploadId, final File movieFile, final File outputFile, final int retryCount, int chunkSize, final RequestSigner listener, final TaskCallback callback) {
        final List<UploadRequest> tasks = new ArrayList<UploadRequest>();
        long movieSize = outputFile.length();

        if(callback != null) {
            callback.onChunkSize(movieSize);
        }

        ArrayList<Point> sizes = FileUtil.splitFileUnits(outputFile, chunkSize);
        for(int i = 0; i < sizes.size(); ++i) {
            tasks.add(new UploadStatusRequest(movieFile, RequestType.VIDEO_UPLOAD, new UnitParams(uploadId, outputFile, uploadServerCode, i, sizes.size(), chunkSize, sizes.get(i).y), userId, retryCount, listener, callback));
        }

        return tasks;
    }

    /**
     * All tasks share one ChunkUploadListener sized to the request count. Each UploadTask
     * constructor registers itself, so the listener fires onSubmitted when the last task is built.
     */
    private static List<UploadTask> createUploadTasks(final List<UploadRequest> tasks, final TaskCallback callback) {
        List<UploadTask> result = new ArrayList();
        ChunkUploadListener l = new ChunkUploadListener(tasks.size(), callback);
        for(UploadRequest t : tasks) {
            result.add(new UploadTask(t, l));
        }
        return result;
    }

    // 検証が完了するかキャンセルされるまで1秒ごとに状態を確認する
    private void waitForValidation(final String uploadId, final TransferStats summary, final TaskCallback callback, final Cancellable condition) throws Exception {
        // There is no attempt limit. This loops until the status is DONE or FAILED or the condition
        // reports cancelled; a FAILED status and request failures propagate to the caller.
        while (!condition.isCancelled()) {
            // Each poll builds a fresh request with one attempt and no TaskCallback; a request
            // failure ends the loop by propagating.
            ValidateParams p = new ValidateParams(uploadId);
            UploadResponse<UnitResponseBody> movieData = new UploadUnitRequest(file, RequestType.VIDEO_VALIDATE, p, source.getUploadServer(), 1, listener, null).execute();
            UnitResponseBody resp = movieData.getResponseBody();

            // On DONE, the returned entry and the given summary (null when called from run) go to
            // onResourceUploaded, and the method returns without onFinish.
            if(resp.getUnitInfo().getStatus() == UnitInfo.VideoStatus.DONE) {
                if(callback != null) {
                    callback.onResourceUploaded(resp.getEntry(), summary);
                }
                return;
            } else if (resp.getUnitInfo().getStatus() == UnitInfo.VideoStatus.FAILED) {
                throw new IllegalStateException(ErrorCode.NO_SUCCESS_RESPONSE.getMessage());
            } else {
                // Waits one second between polls; an interrupt reaches the caller as
                // InterruptedException.
                Thread.sleep(1000);
            }
        }

        // Reached only after cancellation is seen; onFinish marks the cancelled end.
        if(callback != null) {
            callback.onFinish();
        }
    }

    // すべてのチャンクを並列でアップロードし、全チャンクが完了した場合のみtrueを返す
    private boolean uploadChunks(File outputFile, final String uploadId, final String userId, int chunkSize, final TaskCallback callback) {
        try {
            // Arguments bind by position: the upload server value goes into createChunkTasks'
            // first parameter and userId into its second. Each chunk gets a retry count of 3.
            List<UploadTask> tasks = createUploadTasks(createChunkTasks(source.getUploadServer(), userId, uploadId, file, outputFile, 3, chunkSize, listener, callback), callback);
            if (callback != null) {
                // This comes on top of the onSubmitted the listener sends when the last task is
                // added, so the callback can receive it twice.
                callback.onSubmitted(tasks);
            }

            // The tasks run in parallel through UploadManager while this thread waits on their
            // results below.
            UploadManager.submitTasks(UploadType.CHUNK, ExecutionMode.PARALLEL, tasks);

            int count = tasks.size();
            // Waits on the tasks in list order; the first uncompleted response returns false
            // without waiting for the rest.
            for(int i=0; i < count; ++i) {
                UploadResponse resp = tasks.get(i).get();
                if(!resp.isCompleted()) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            // Any exception counts as a failed upload: a chunk failure, a cancellation caused by
            // the listener's cancelAll, or an interrupt.
            return false;
        }
    }

    @Override
    public void run() {
        try {
            // The session is created before the first cancel check, so a run that is already
            // cancelled still sends this request.
            UploadResponse<DetailResponseBody> res = createSession(source, file, sessionToken, uploadTitle, outputPath, videoLength);
            DetailResponseBody resp = res.getResponseBody();

            File  outputFile = new File(outputPath);
            DetailInfo detail = res.getResponseBody().getDetailInfo();
            //　キャンセルチェック
            if(cancelCheck == null || cancelCheck.isCancelled()) {
                // Reached when cancelCheck is null or reports cancelled: onFinish ends the run and
                // no chunks are uploaded.
                if (callback != null) {
                    callback.onFinish();
                }
                return;
            }

            // Validation starts only if every chunk returned a completed response and no
            // cancellation came in meanwhile; otherwise a generic failure goes to onError.
            if (uploadChunks(outputFile, detail.getUploadId(), sessionToken, chunkSize, callback) && !cancelCheck.isCancelled()) {
                waitForValidation(detail.getUploadId(), null, callback, cancelCheck);
            } else {
                if (callback != null) {
                    callback.onError(new Exception("Video Upload Fail"));
                }
            }
        } catch (Exception e) {
            // Session failures, a FAILED validation status and polling errors all end up here as
            // onError.
            if (callback != null) {
                callback.onError(e);
            }
        }
    }
}
