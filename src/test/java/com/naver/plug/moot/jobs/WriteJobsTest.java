package com.naver.plug.moot.jobs;

import static com.naver.plug.moot.jobs.MootJobs.await;
import static com.naver.plug.moot.jobs.MootJobs.entry;
import static com.naver.plug.moot.jobs.MootJobs.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.navigation.TabItem;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragment;
import com.naver.plug.cafe.ui.parent.plugfragment.activityresult.ActivityResultEvents;
import com.naver.plug.cafe.ui.write.ImagePicker;
import com.naver.plug.cafe.util.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import replacement.server.ReplacementServer;
import replacement.server.UploadRoutes;

/** E7: writing a post with a photo and a video through the posting pipeline; cancel. */
@RunWith(RobolectricTestRunner.class)
public class WriteJobsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = MootJobs.start();
        MootJobs.signIn(2);
    }

    @After
    public void tearDown() {
        MootJobs.stop(server);
    }

    /** Opens the write screen from the board tab, in Free talk, with a photo and a video attached. */
    private PlugFragment write(String subject) throws Exception {
        PlugFragment main = MootJobs.tab(TabItem.TabType.NOTICE);
        main.findViewById(R.id.article_write).performClick();
        await(() -> page("plug.sdk.child.write") != null);
        PlugFragment write = page("plug.sdk.child.write");
        // the writer asks for the boards as it opens; its menu, opened before they come, lists none
        await(() -> !((List<?>) org.robolectric.util.ReflectionHelpers.getField(write, "boards")).isEmpty());
        write.findViewById(R.id.menu_name).performClick();
        MootJobs.chooseItem("Free talk");
        ((EditText) write.findViewById(R.id.write_subject)).setText(subject);
        ((EditText) write.findViewById(R.id.write_body)).setText("Clip inside");
        Shadows.shadowOf(GlinkSdk.getActivity()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        attach(write, R.id.write_attach_image, MootJobs.png(folder.newFile("shot.png")));
        attach(write, R.id.write_attach_video, Files.write(folder.newFile("clip.mp4").toPath(), new byte[300_000]).toFile());
        assertEquals(2, ((ViewGroup) write.findViewById(R.id.write_attachments)).getChildCount());
        return write;
    }

    /** Taps attach and picks the file in the picker the SDK opened (the device's part). */
    private static void attach(PlugFragment write, int button, File file) {
        write.findViewById(button).performClick();
        Intent picker = Shadows.shadowOf(GlinkSdk.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        EventBus.post(new ActivityResultEvents.ActivityResultEvent(ImagePicker.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)), null));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void writePostWithPhotoAndVideo() throws Exception {
        PlugFragment write = write("My clip");
        List<String> progress = new ArrayList<>();
        ((TextView) write.findViewById(R.id.write_save)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                progress.add(s.toString());
            }
        });
        write.findViewById(R.id.write_save).performClick();
        await(() -> page("plug.sdk.child.write") == null);
        assertTrue(progress.toString(), progress.contains("100%"));

        Map<String, Object> post = entry(server, "posts", "title", "My clip");
        assertEquals(114L, post.get("boardNo"));
        List<Map<String, Object>> contents = (List<Map<String, Object>>) post.get("contents");
        assertEquals(List.of("TEXT", "PHOTO", "VIDEO"), contents.stream().map(c -> c.get("contentType")).collect(java.util.stream.Collectors.toList()));
        Map<String, Object> photo = (Map<String, Object>) contents.get(1).get("content");
        assertTrue(String.valueOf(photo.get("imageUrl")).startsWith(server.getBaseUrl() + "/photo/"));
        assertEquals(300_000, UploadRoutes.byVideoId(server, (String) ((Map<String, Object>) contents.get(2).get("content")).get("videoId")).bytes().length);

        com.naver.plug.cafe.ui.navigation.SdkNavigator.openArticles(114, true, false);
        await(() -> page("plug.sdk.child.articles") != null);
        android.widget.ListView list = page("plug.sdk.child.articles").findViewById(android.R.id.list);
        await(() -> MootJobs.rows(list).contains("My clip"));
    }

    @Test
    public void cancelStopsPosting() throws Exception {
        PlugFragment write = write("Never mind");
        write.findViewById(R.id.write_save).performClick();
        write.findViewById(R.id.back).performClick(); // back while posting cancels it
        MootJobs.pause();
        MootJobs.pause();
        assertNotNull(page("plug.sdk.child.write"));
        assertEquals(write.getContext().getString(R.string.cafe1_save), ((TextView) write.findViewById(R.id.write_save)).getText().toString());
        assertNull(entry(server, "posts", "title", "Never mind"));
    }
}
