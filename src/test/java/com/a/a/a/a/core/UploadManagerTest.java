/*
 * Runs the upload library end to end under Robolectric against an in-process ReplacementServer.
 * setUp starts the server, registers its upload routes and initializes UploadManager once for the
 * whole class, then refills a shared byte array with seeded random data. Each test writes those
 * bytes to a temporary file, uploads it as a video or dispatches a log, and checks either what a
 * Recorder callback heard or what the server stored.
 */
package com.a.a.a.a.core;

import com.a.a.a.a.callback.TaskCallback;
import com.a.a.a.a.model.ResourceEntry;
import com.a.a.a.a.model.TransferStats;
import com.a.a.a.a.network.LogParamsBuilder;
import com.media.upload.android.sdk.constants.LogLevel;
import com.media.upload.android.sdk.model.Environment;
import com.media.upload.android.sdk.task.support.Cancellable;
import com.upload.sdk.android.core.common.ExecutionMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import replacement.server.ReplacementServer;
import replacement.server.UploadRoutes;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UploadManagerTest {
    /**
     * Static so the server and UploadManager's one-time setup outlive each test instance; null
     * marks the first run.
     */
    private static ReplacementServer server;
    /**
     * 3000 bytes cut at 1024 give chunks of 1024, 1024 and 952 bytes.
     */
    private final byte[] bytes = new byte[3000]; // three chunks of 1024 bytes

    static class Recorder extends TaskCallback {
        /**
         * Released by the first completion, error, failure or finish, so upload() returns on
         * whichever outcome comes first; onTaskError alone never releases it.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Volatile because the callbacks write these fields on upload threads while the test
         * thread reads them.
         */
        volatile ResourceEntry entry;
        volatile Exception error;
        volatile boolean finished;

        @Override public void onResourceUploaded(ResourceEntry e, TransferStats s) { entry = e; done.countDown(); }
        @Override public void onError(Exception e) { error = e; done.countDown(); }
        @Override public void onTaskError(String id, Exception e) { }
        @Override public void onFailure(Exception e) { error = e; done.countDown(); }
        @Override public void onFinish() { finished = true; done.countDown(); }
    }

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = new ReplacementServer().start();
            UploadRoutes.register(server);
            String host = server.getHost();
            // Every host of the Environment is the local server, reached over http on its own
            // port, so RequestType builds http urls.
            UploadManager.initialize(RuntimeEnvironment.getApplication(),
                    new Environment(host, host, host, "KR", "http", server.getPort()),
                    Files.createTempDirectory("sos").toFile(), "test", "1.0", -1, 1024L, -1, -1, -1, -1);
            UploadManager.setServiceUserId("user");
        }
        // Reseeding with 7 gives every test the same bytes unless it reseeds, as the no-callback
        // test does with 8.
        new Random(7).nextBytes(bytes);
    }

    private Recorder upload(Cancellable cancellable) throws Exception {
        File file = File.createTempFile("video", ".mp4");
        file.deleteOnExit();
        Files.write(file.toPath(), bytes);
        Recorder recorder = new Recorder();
        UploadManager.uploadVideo("key", "token", file.getPath(), ExecutionMode.PARALLEL, recorder, cancellable);
        // Fails the test when no outcome arrives within 20 seconds.
        assertTrue(recorder.done.await(20, TimeUnit.SECONDS));
        return recorder;
    }

    @Test
    public void uploadsChunksAndGetsCover() throws Exception {
        // A canceller that always answers false, so the upload runs to the end.
        Recorder recorder = upload(() -> false);
        assertNull(recorder.error);
        UploadRoutes.Upload stored = UploadRoutes.byVideoId(server, recorder.entry.getId());
        assertEquals(server.getBaseUrl() + "/video/cover/" + recorder.entry.getId() + ".jpg", recorder.entry.getUrl());
        // Comparing whole arrays shows the three chunks were joined in order with none lost.
        assertArrayEquals(bytes, stored.bytes());
    }

    @Test
    public void uploadWithoutCallbackStillSendsTheVideo() throws Exception {
        // Seed 8 gives content unlike the other tests' uploads, so the search below matches only
        // this upload.
        new Random(8).nextBytes(bytes);
        File file = File.createTempFile("video", ".mp4");
        file.deleteOnExit();
        Files.write(file.toPath(), bytes);
        UploadManager.uploadVideo("key", "token", file.getPath(), ExecutionMode.PARALLEL, null, () -> false);
        // Polls up to 200 times at 50 ms, about 10 seconds, as no callback signals the end.
        for (int i = 0; i < 200; i++) {
            if (UploadRoutes.uploads(server).values().stream().anyMatch(u -> Arrays.equals(bytes, u.bytes()))) {
                return;
            }
            Thread.sleep(50);
        }
        fail("video not uploaded");
    }

    @Test
    public void cancelledUploadReportsNoCompletion() throws Exception {
        // A canceller that always answers true: the test expects onFinish and no uploaded entry.
        Recorder recorder = upload(() -> true);
        assertTrue(recorder.finished);
        assertNull(recorder.entry);
    }

    @Test
    public void refusedChunkFailsUpload() throws Exception {
        Map<String, Object> limits = server.section("upload");
        // A 512-byte limit lies below the 1024-byte chunks sent, so the server refuses a chunk;
        // put returns the old limit for restoring.
        Object max = limits.put("maxChunkSize", 512L);
        try {
            Recorder recorder = upload(() -> false);
            assertNotNull(recorder.error);
            assertNull(recorder.entry);
        } finally {
            // Restores the limit even when an assertion fails, as the server is shared by the
            // tests after this one.
            limits.put("maxChunkSize", max);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void errorLogReachesServer() throws Exception {
        // Nothing here waits for delivery, so the loop below polls the server's log list.
        UploadManager.dispatchLog(LogLevel.ERROR, LogParamsBuilder.buildLogParams(null, new IllegalStateException("boom")));
        for (int i = 0; i < 100; i++) {
            for (Object o : server.list("logs").toArray()) {
                Map<String, Object> log = (Map<String, Object>) o;
                if ("boom".equals(log.get("message"))) {
                    // Level is LogData's lowercased level name; service code and user id come from
                    // setUp's initialize and setServiceUserId calls.
                    assertEquals("error", log.get("level"));
                    assertEquals("test", log.get("serviceCode"));
                    assertEquals("user", log.get("serviceUserId"));
                    assertTrue(log.get("stackTrace").toString().contains("IllegalStateException"));
                    return;
                }
            }
            Thread.sleep(50);
        }
        fail("log not received");
    }
}
