package com.naver.plug.cafe.jobs;

import static com.naver.plug.cafe.jobs.CafeJobs.await;
import static com.naver.plug.cafe.jobs.CafeJobs.entry;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.StartTo;
import com.naver.plug.cafe.ui.AlertDialogFragment;
import com.naver.plug.cafe.ui.navigation.SdkNavigator;
import com.naver.plug.cafe.ui.parent.plugfragment.ItemsDialog;
import com.naver.plug.cafe.api.analytics.UploadApi;
import com.naver.plug.cafe.ui.write.ChunkedUploader;
import com.naver.plug.cafe.ui.write.WriteActivity;
import com.naver.plug.cafe.ui.write.model.WritingArticle;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;
import java.util.Random;

import replacement.server.ReplacementServer;

/** C4: writing an article with two images and a video, and editing it; the chunked upload's rule. */
@RunWith(RobolectricTestRunner.class)
public class WriteJobsTest {

    private ReplacementServer server;

    @Before
    public void start() throws Exception {
        server = CafeJobs.start();
        CafeJobs.joinAs("Writer");
    }

    @After
    public void stop() {
        CafeJobs.stop(server);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void writeWithUploadsThenEdit() throws Exception {
        Glink.start(GlinkSdk.getActivity(), StartTo.write(3));
        await(() -> SdkNavigator.getWriteFragment() != null && SdkNavigator.getWriteFragment().isAttachedToWindow());
        WriteActivity writer = SdkNavigator.getWriteFragment();
        await(() -> "Tips".equals(text(writer, R.id.menu_name)));

        writer.findViewById(R.id.write_save).performClick(); // no subject yet: the writer says so and sends nothing
        await(() -> CafeJobs.dialog(AlertDialogFragment.class) != null);
        assertTrue(CafeJobs.shows(CafeJobs.dialog(AlertDialogFragment.class), GlinkSdk.getString(R.string.write_subject_empty)));
        CafeJobs.dialog(AlertDialogFragment.class).dismiss();

        writer.findViewById(R.id.write_attach_image).performClick(); // the storage permission comes first
        ShadowActivity host = Shadows.shadowOf(GlinkSdk.getActivity()); // asked through the SDK's lifecycle fragment
        ShadowActivity.IntentForResult ask = host.getNextStartedActivityForResult();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.intent.getAction());
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                ask.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        host.receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {Manifest.permission.READ_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {PackageManager.PERMISSION_GRANTED}));
        writer.findViewById(R.id.write_attach_image).performClick();
        CafeJobs.pick(CafeJobs.file("shot.png", 64, 48, "png"));
        writer.findViewById(R.id.write_attach_image).performClick();
        CafeJobs.pick(CafeJobs.file("dance.gif", 32, 32, "gif"));
        byte[] clip = new byte[6 * 1024 * 1024 + 17]; // two chunks: 5 MiB and the rest
        new Random(7).nextBytes(clip);
        writer.findViewById(R.id.write_attach_video).performClick();
        CafeJobs.pick(CafeJobs.file("clip.mp4", clip));

        writer.findViewById(R.id.menu_name).performClick();
        await(() -> CafeJobs.dialog(ItemsDialog.class) != null);
        CafeJobs.chooseItem("Free board");
        ((EditText) writer.findViewById(R.id.write_subject)).setText("My first clip");
        ((EditText) writer.findViewById(R.id.write_body)).setText("Two shots and a clip.");
        writer.findViewById(R.id.write_save).performClick();

        await(() -> entry(server, "articles", "subject", "My first clip") != null && !writer.isAttachedToWindow());
        Map<String, Object> article = entry(server, "articles", "subject", "My first clip");
        assertEquals(4L, article.get("menuId"));
        List<Map<String, Object>> blocks = (List<Map<String, Object>>) article.get("contents");
        assertEquals(List.of("text", "image", "image", "video"), blocks.stream().map(b -> b.get("type")).collect(java.util.stream.Collectors.toList()));
        assertEquals(64.0, ((Number) blocks.get(1).get("width")).doubleValue(), 0);
        assertEquals(true, blocks.get(2).get("gif"));
        Map<String, Object> video = entry(server, "cafeVideos", "vid", blocks.get(3).get("vid"));
        assertArrayEquals(clip, (byte[]) server.section("files").get(video.get("file")));

        long articleId = ((Number) article.get("articleId")).longValue();
        SdkNavigator.openWritingWith(WritingArticle.create(-1, (int) articleId).build(), false, true);
        await(() -> SdkNavigator.getWriteFragment() != null && "My first clip".equals(text(SdkNavigator.getWriteFragment(), R.id.write_subject)));
        WriteActivity editor = SdkNavigator.getWriteFragment();
        assertEquals("Free board", text(editor, R.id.menu_name));
        assertEquals(3, ((android.view.ViewGroup) editor.findViewById(R.id.write_attachments)).getChildCount());
        ((EditText) editor.findViewById(R.id.write_subject)).setText("My first clip, edited");
        editor.findViewById(R.id.write_save).performClick();
        await(() -> "My first clip, edited".equals(article.get("subject")) && !editor.isAttachedToWindow());
        assertEquals(4, ((List<?>) article.get("contents")).size());
        assertNull(entry(server, "articles", "subject", "My first clip"));
        assertNotNull(video.get("logoImage"));

        SdkNavigator.openWriting(WritingArticle.create(4, -1).build()); // back asks before dropping what was typed
        await(() -> SdkNavigator.getWriteFragment() != null && SdkNavigator.getWriteFragment().isAttachedToWindow());
        WriteActivity dropped = SdkNavigator.getWriteFragment();
        ((EditText) dropped.findViewById(R.id.write_subject)).setText("Never mind");
        dropped.findViewById(R.id.back).performClick();
        await(() -> CafeJobs.dialog(AlertDialogFragment.class) != null);
        CafeJobs.dialog(AlertDialogFragment.class).findViewById(R.id.dialog_confirm).performClick();
        await(() -> !dropped.isAttachedToWindow());
        assertNull(entry(server, "articles", "subject", "Never mind"));
    }

    /** The rule of the chunked upload: 5 MiB chunks, the last one the rest; a file up to 5 MiB goes whole. */
    @Test
    public void chunkSplitting() throws Exception {
        ChunkedUploader.selectRandomVideoApi(GlinkSdk.getContext());
        await(() -> !UploadApi.isHostMissing());
        assertEquals(List.of(5242880L, 5242880L), upload(new byte[10 * 1024 * 1024]).get("chunkSizes"));
        assertEquals(List.of(5242880L), upload(new byte[5 * 1024 * 1024]).get("chunkSizes"));
        assertEquals(List.of(5242880L, 5242880L, 1L), upload(new byte[10 * 1024 * 1024 + 1]).get("chunkSizes"));
    }

    /** Uploads data as a video through the SDK's uploader; the server's record of that upload. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> upload(byte[] data) throws Exception {
        new Random(data.length).nextBytes(data);
        java.io.File file = new java.io.File(CafeJobs.file("video-" + data.length + ".mp4", data).getPath());
        ChunkedUploader uploader = ChunkedUploader.newInstance();
        String[] vid = {null};
        uploader.setListener(new ChunkedUploader.UploadListener() {
            public void onProgress(int progress, int total) {
            }

            public void onError(Response response, PlugError error, Request request) {
                vid[0] = "error " + error;
            }

            public void onComplete(Response response, Request request) {
                vid[0] = ((UploadApi.LogoUploadResponse) response).data.videoId;
            }
        });
        uploader.startUpload(GlinkSdk.getContext(), file, new RequestListener<UploadApi.UploadKeyResponse>() {
            @Override
            public void onSuccess(UploadApi.UploadKeyResponse response) {
                uploader.uploadFile(GlinkSdk.getContext(), response.key);
            }
        });
        ChunkedUploader.resumeNextQueued(GlinkSdk.getContext());
        await(() -> vid[0] != null);
        assertArrayEquals(vid[0], data, (byte[]) server.section("files").get(entry(server, "cafeVideos", "vid", vid[0]).get("file")));
        return server.section("videoUploads").values().stream().map(u -> (Map<String, Object>) u)
                .filter(u -> vid[0].equals(u.get("vid"))).findFirst().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
