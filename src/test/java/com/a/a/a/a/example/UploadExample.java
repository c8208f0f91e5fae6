/*
 * Runs one video upload end to end under Robolectric. It starts a local ReplacementServer with the
 * upload routes, creates a 6 MiB temp file, and points UploadManager at the server's host and
 * port, then calls uploadVideo with a callback that prints progress. The test thread waits on a
 * one-count latch. Only the terminal callbacks release it: onResourceUploaded, onError and
 * onFailure. A per-chunk error reported through onTaskError does not end the wait.
 */
package com.a.a.a.a.example;

import com.a.a.a.a.callback.TaskCallback;
import com.a.a.a.a.core.UploadManager;
import com.a.a.a.a.model.ResourceEntry;
import com.a.a.a.a.model.TransferStats;
import com.media.upload.android.sdk.model.Environment;
import com.upload.sdk.android.core.common.ExecutionMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import replacement.server.ReplacementServer;
import replacement.server.UploadRoutes;

/**
 * The upload library from its caller's side, against the replacement server:
 * mvn -q test -Dtest=UploadExample
 */
@RunWith(RobolectricTestRunner.class)
public class UploadExample {

    @Test
    public void uploadVideo() throws Exception {
        ReplacementServer server = new ReplacementServer().start();
        UploadRoutes.register(server);
        File video = File.createTempFile("example", ".mp4");
        video.deleteOnExit();
        // setLength extends the file to 6 * 1024 * 1024 = 6291456 bytes without writing any
        // content, since only the size matters here: 5242880 bytes fill the first chunk and
        // 1048576 go into the second.
        try (RandomAccessFile out = new RandomAccessFile(video, "rw")) {
            out.setLength(6L * 1024 * 1024); // two chunks of the default 5 MiB
        }

        String host = server.getHost();
        // All three host fields and the port name the one local server, and the cache goes into a
        // fresh temp directory for each run.
        UploadManager.initialize(RuntimeEnvironment.getApplication(),
                new Environment(host, host, host, "KR", "http", server.getPort()),
                Files.createTempDirectory("upload-cache").toFile(), "example", "1.0");
        UploadManager.setServiceUserId("example-user");

        // A count of one means whichever terminal callback fires first releases the test thread,
        // and a later countDown on a latch already at zero does nothing.
        CountDownLatch done = new CountDownLatch(1);
        UploadManager.uploadVideo("example-key", "example-token", video.getPath(), ExecutionMode.PARALLEL,
                new TaskCallback() {
                    @Override
                    public void onUnitUploaded(int unitCount, int totalUnitCount, TransferStats stats) {
                        System.out.println("chunk " + unitCount + "/" + totalUnitCount + " " + stats);
                    }

                    @Override
                    public void onResourceUploaded(ResourceEntry entry, TransferStats stats) {
                        System.out.println("uploaded: videoId=" + entry.getId() + " cover=" + entry.getUrl());
                        done.countDown();
                    }

                    @Override
                    public void onError(Exception e) {
                        System.out.println("upload failed: " + e);
                        done.countDown();
                    }

                    @Override
                    public void onTaskError(String taskId, Exception e) {
                        System.out.println("chunk " + taskId + " failed: " + e);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        System.out.println("not started: " + e);
                        done.countDown();
                    }
                }, () -> false);
        // The boolean that await returns is not checked, so the server is stopped after success,
        // failure or a 60-second timeout alike.
        done.await(60, TimeUnit.SECONDS);
        server.stop();
    }
}
