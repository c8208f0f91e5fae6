/*
 * Tracks a fixed number of UploadTasks that make up one upload and turns their outcomes into
 * TaskCallback events. A response not marked completed counts as one finished unit; when the last
 * such unit finishes, a separate recheck request must confirm the upload before onResourceUploaded
 * or onTaskError is sent. A response marked completed ends the upload at once: it reports the
 * remaining progress steps and fires onResourceUploaded, both only once. Failures that happen
 * before any success cancel every task and report a single error.
 */
package com.media.upload.android.sdk.task.listener;

import android.util.Log;

import com.media.upload.android.sdk.constants.ErrorCode;
import com.media.upload.android.sdk.constants.LogLevel;
import com.a.a.a.a.callback.TaskCallback;
import com.a.a.a.a.core.UploadManager;
import com.a.a.a.a.e.upload.UploadRequest;
import com.a.a.a.a.e.upload.UploadResponse;
import com.media.upload.android.sdk.task.UploadTask;
import com.media.upload.android.sdk.task.recheck.RecheckThread;
import com.a.a.a.a.model.TransferStats;
import com.a.a.a.a.network.DeviceInfo;
import com.a.a.a.a.network.LogParamsBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class UploadListener extends TaskListener {
    private final static String tag = UploadListener.class.getSimpleName();
    private int expectedCount;
    private AtomicBoolean succeeded;
    /** アップロードリクエストが開始された後、リトライ通知を一度のみ出すためのフラグ */
    private AtomicBoolean startNotified;
    /** アップロードリクエストがすべて完了した後、実処理のコールバック通知を一度のみ出すためのフラグ */
    private AtomicBoolean successNotified;
    /** アップロードリクエストで例外が発生したとき、エラー通知を一回のみ出すためのフラグ */
    private AtomicBoolean errorNotified;
    /** アップロードのキャンセルが完了された後、実処理のコールバック通知を一度のみ出すためのフラグ */
    private AtomicBoolean cancelNotified;
    /** 完了していないリクエストの数 */
    private AtomicInteger remaining;
    /** アップロードタスクリスト */
    private List<UploadTask> results;
    /** 戻り用送信統計 */
    private TransferStats summary;
    private TaskCallback callback;

    public UploadListener(int expectedCount, TaskCallback callback) {
        this.expectedCount = expectedCount;
        succeeded = new AtomicBoolean(false);
        startNotified = new AtomicBoolean(false);
        successNotified = new AtomicBoolean(false);
        errorNotified = new AtomicBoolean(false);
        cancelNotified = new AtomicBoolean(false);
        remaining = new AtomicInteger(expectedCount);
        // Handed to the callback through onSubmitted and iterated by cancelAll to cancel every
        // task.
        results = Collections.synchronizedList(new ArrayList<UploadTask>());
        summary = new TransferStats();

        this.callback = callback;
    }

    /**
     * Runs a RecheckThread and blocks until it ends. Callers run inside the listener's
     * synchronized notify method, so other hooks for this listener wait meanwhile. A failed start
     * or an interrupted join is only logged; the caller treats a null or uncompleted result as
     * failure.
     */
    private UploadResponse recheckUpload(UploadRequest uploadRequest) {
        RecheckThread recheckThread = new RecheckThread(uploadRequest);
        try {
            recheckThread.start();
            recheckThread.join();
        } catch (Exception e) {
            Log.w(tag, "Rechecking Upload Error. Exception = " + DeviceInfo.getStackTrace(e));
        }
        return recheckThread.getResult();
    }

    private void cancelAll() {
        // cancelTask is used rather than cancel, so the listener gets no cancel notification for
        // cancellations it causes itself.
        for (UploadTask task : results) {
            task.cancelTask(true);
        }
    }

    @Override
    public void onAdded(UploadTask task) {
        results.add(task);
        // onSubmitted fires when the count reaches expectedCount exactly and receives the shared
        // list itself.
        if (results.size() == expectedCount && callback != null) {
            callback.onSubmitted(results);
        }
    }

    @Override
    public void onStarted(UploadTask task) {
        // Only the first task to start triggers onRetry.
        if (!startNotified.getAndSet(true)) {
            if (callback != null) {
                callback.onRetry(expectedCount);
            }
        }
    }

    @Override
    public void onCancelled(UploadTask task) {
        // Only the first cancelled task triggers onFinish; later cancellations pass silently.
        if (!cancelNotified.getAndSet(true)) {
            if (callback != null) {
                callback.onFinish();
            }
        }
    }

    @Override
    protected void onFinished(UploadTask task) {
        try {
            // Runs after the FutureTask has completed, so get() does not wait: it returns the
            // response or throws the stored failure or cancellation.
            final UploadResponse result = task.get();
            // The local shadows the field: unit callbacks get this task's stats, while the final
            // callbacks get the totals kept in the field.
            TransferStats summary = result.getFileDataTransferInfo();
            this.summary.addTransferByteSize(summary.getTransferByteSize());
            this.summary.addTransferTimeMillis(summary.getTransferTimeMillis());

            // An uncompleted response counts as one finished unit. Once another task has returned
            // a completed response, these units are no longer reported.
            if (!result.isCompleted()) {
                if (!succeeded.get()) {
                    if (callback != null) {
                        // E.g. with expectedCount 3, remaining goes 3, 2, 1, 0 across calls,
                        // reporting 1, 2 and 3 of 3.
                        callback.onUnitUploaded(expectedCount - remaining.decrementAndGet(), expectedCount, summary);
                        if (remaining.get() == 0) {
                            // onComplete通知を送る前までに正しくアップロードが行われたかどうかをチェックするために、APIを一度呼び出す。
                            UploadResponse recheckResponse = recheckUpload(task.getTask());
                            // Only a non-null, completed recheck response counts as success;
                            // anything else is reported as an IllegalStateException carrying the
                            // NO_SUCCESS_RESPONSE message.
                            if(recheckResponse != null && recheckResponse.isCompleted()) {
                                callback.onResourceUploaded(recheckResponse.getResult(), this.summary);
                            } else {
                                Log.e(tag, ErrorCode.NO_SUCCESS_RESPONSE.getLogMessage());
                                callback.onTaskError(task.getTask().getUploadWay(), new IllegalStateException(ErrorCode.NO_SUCCESS_RESPONSE.getMessage()));
                            }
                        }
                    }
                }
            } else {
                Log.i(tag, "========== [ UPLOAD SUCCESS ] ==========");

                // Set before the notifications, so failures from tasks still running are
                // afterwards only logged as warnings.
                succeeded.set(true);
                // successNotified keeps a second completed response from repeating the progress
                // burst or onResourceUploaded.
                if (!successNotified.getAndSet(true)) {
                    // Reports every outstanding step in one burst. E.g. expectedCount 5 with 2
                    // units already reported leaves remaining at 3; decrementAndGet gives 2, so
                    // the loop reports 3, 4 and 5 of 5.
                    for (int i = remaining.decrementAndGet() ; i >= 0; i--) {
                        if (callback != null) {
                            callback.onUnitUploaded(expectedCount - i, expectedCount, summary);
                        }
                    }
                    if(callback != null) {
                        callback.onResourceUploaded(result.getResult(), this.summary);
                    }
                }
            }
        } catch (CancellationException e) {
            // return if cancelled.
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
            // Before any success, each failure cancels all tasks and dispatches an error log,
            // while errorNotified limits onTaskError to a single call.
            if (!succeeded.get()) {
                Log.e(tag, DeviceInfo.getStackTrace(e));
                cancelAll();
                if (!errorNotified.getAndSet(true)) {
                    if (callback != null) {
                        callback.onTaskError(task.getTask().getUploadWay(), e);
                    }
                }
                UploadManager.dispatchLog(LogLevel.ERROR, LogParamsBuilder.buildLogParams(task.getTask(), e));
            } else {
                // if complete has already notified, just log the error message.
                Log.w(tag, DeviceInfo.getStackTrace(e));
            }
        }
    }
}
