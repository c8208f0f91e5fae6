/*
 * Gathers the outcomes of a fixed number of chunk UploadTasks that share this one listener and
 * turns them into TaskCallback events. It sends onSubmitted once every expected task is added,
 * onRetry on the first start, onUnitUploaded for each successful chunk, onFinish on the first
 * cancellation and onTaskError on the first failure. The byte and time totals from each chunk
 * response are added into the summary field. All hooks arrive through TaskListener's synchronized
 * notify methods, so updates for one listener happen one call at a time.
 */
package com.media.upload.android.sdk.task.listener;

import android.util.Log;

import com.media.upload.android.sdk.constants.LogLevel;
import com.a.a.a.a.callback.TaskCallback;
import com.a.a.a.a.core.UploadManager;
import com.a.a.a.a.e.upload.UploadResponse;
import com.media.upload.android.sdk.task.UploadTask;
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

public class ChunkUploadListener extends TaskListener {
    private final static String tag = UploadListener.class.getSimpleName();
    /**
     * Number of tasks this listener expects. It decides when onSubmitted fires and gives the total
     * in the done/total progress numbers.
     */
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

    public ChunkUploadListener(int expectedCount, TaskCallback callback) {
        this.expectedCount = expectedCount;
        succeeded = new AtomicBoolean(false);
        startNotified = new AtomicBoolean(false);
        successNotified = new AtomicBoolean(false);
        errorNotified = new AtomicBoolean(false);
        cancelNotified = new AtomicBoolean(false);
        remaining = new AtomicInteger(expectedCount);
        // A synchronized list, because tasks may register from any thread that builds them.
        // Iterating it still needs an explicit lock, as in cancelAll.
        results = Collections.synchronizedList(new ArrayList());
        summary = new TransferStats();

        this.callback = callback;
    }

    private void cancelAll() {
        // Collections.synchronizedList requires its lock to be held while iterating; otherwise a
        // concurrent add could break the loop.
        synchronized (results) {
            for (UploadTask task : results) {
                // cancelTask skips the cancel notification, so cancelling the other chunks after
                // an error does not also fire onFinish.
                task.cancelTask(true);
            }
        }
    }

    @Override
    public void onAdded(UploadTask task) {
        results.add(task);
        // Fires only when the size equals expectedCount exactly; with expectedCount 0 no task is
        // ever added, so onSubmitted never fires here.
        if (results.size() == expectedCount && callback != null) {
            callback.onSubmitted(results);
        }
    }

    @Override
    public void onStarted(UploadTask task) {
        // getAndSet lets only the first started task trigger onRetry, which is passed the total
        // expected count.
        if (!startNotified.getAndSet(true)) {
            if (callback != null) {
                callback.onRetry(expectedCount);
            }
        }
    }

    @Override
    public void onCancelled(UploadTask task) {
        if (!cancelNotified.getAndSet(true)) {
            if (callback != null) {
                callback.onFinish();
            }
        }
    }

    @Override
    protected void onFinished(UploadTask task) {
        try {
            // The task reports finished only after its FutureTask has completed, so get() returns
            // at once with the response or throws the stored failure or cancellation.
            final UploadResponse result = task.get();
            // This local shadows the field: the per-chunk callback receives this chunk's stats,
            // while the field keeps the running totals.
            TransferStats summary = result.getFileDataTransferInfo();
            this.summary.addTransferByteSize(summary.getTransferByteSize());
            this.summary.addTransferTimeMillis(summary.getTransferTimeMillis());

            succeeded.set(true);
            if (callback != null) {
                // The done count is expectedCount minus the decremented remaining; e.g. with 4
                // expected, the first success drops remaining to 3 and reports 1 of 4.
                callback.onUnitUploaded(expectedCount - remaining.decrementAndGet(), expectedCount, summary);
            }
        	Log.i(tag, String.format("========== [ CHUNK UPLOAD UPLOADING (%d/%d) ] ==========", expectedCount - remaining.get(), expectedCount));
            if(remaining.get() <= 0) {
                Log.i(tag, "========== [ CHUNK UPLOAD SUCCESS ] ==========");
            }
        } catch (CancellationException e) {
            // return if cancelled.
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
            // Before any chunk has succeeded, each failure cancels every task and dispatches an
            // error log, while errorNotified limits onTaskError to one call; after a success,
            // failures are only logged as warnings.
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
