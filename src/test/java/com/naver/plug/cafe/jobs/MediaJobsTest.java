package com.naver.plug.cafe.jobs;

import static com.naver.plug.cafe.jobs.CafeJobs.await;
import static com.naver.plug.cafe.jobs.CafeJobs.find;
import static com.naver.plug.cafe.jobs.CafeJobs.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.AlertDialogFragment;
import com.naver.plug.cafe.ui.imageviewer.ImageViewerIntent;
import com.naver.plug.cafe.ui.imageviewer.page.ViewerPage;
import com.naver.plug.cafe.ui.media.AllMediaFragment;
import com.naver.plug.cafe.ui.navigation.SdkNavigator;
import com.naver.plug.cafe.ui.navigation.TabItem;
import com.naver.plug.cafe.ui.widget.photoview.PhotoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import replacement.server.ReplacementServer;

/** C5 all media grids, C6 the image viewer with its video page. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

    private ReplacementServer server;

    /** The cafe also holds three new articles of nine photos (the newest starts with an animated GIF) and one with a video. */
    @Before
    public void start() throws Exception {
        server = CafeJobs.start();
        byte[] gif = Files.readAllBytes(new File(CafeJobs.file("anim.gif", 24, 24, "gif").getPath()).toPath());
        server.section("files").put("anim.gif", gif);
        server.section("files").put("vid-1.mp4", new byte[] {0, 0, 0, 24});
        server.list("cafeVideos").add(new HashMap<>(Map.of("vid", "vid-1", "file", "vid-1.mp4", "playCount", 0L)));
        for (int a = 0; a < 4; a++) {
            List<Map<String, Object>> blocks = new ArrayList<>();
            for (int i = 0; i < 9 && a < 3; i++) {
                String url = a == 2 && i == 0 ? "/files/anim.gif" : "/images/photo-" + a + "-" + i + ".png";
                blocks.add(Map.of("type", "image", "url", server.getBaseUrl() + url, "width", 64, "height", 36));
            }
            if (a == 3) {
                blocks.add(Map.of("type", "video", "vid", "vid-1", "logoImage", server.getBaseUrl() + "/images/vid-1.png"));
            }
            server.list("articles").add(new HashMap<>(Map.of("cafeId", 1, "channelId", 101, "menuId", 4, "articleId", 10000 + a,
                    "subject", "Album " + a, "writerNickname", "PlayerOne", "writeDateTime", "1764800000000", "contents", blocks)));
        }
    }

    @After
    public void stop() {
        CafeJobs.stop(server);
    }

    /** Photos or videos of the cafe's articles, the fixture's included. */
    @SuppressWarnings("unchecked")
    private long count(String type) {
        return java.util.stream.Stream.of("articles", "boardArticles").flatMap(l -> new ArrayList<>(server.list(l)).stream())
                .flatMap(a -> ((List<Object>) ((Map<String, Object>) a).getOrDefault("contents", List.of())).stream())
                .filter(b -> type.equals(((Map<?, ?>) b).get("type"))).count();
    }

    private static AllMediaFragment grid() {
        return find(fragment(TabItem.TabType.ALL_MEDIA.tag), AllMediaFragment.class, View::isShown);
    }

    private static ListView list() {
        return grid() == null ? null : grid().getListView();
    }

    private static ImageViewerIntent viewer() {
        return CafeJobs.dialog(ImageViewerIntent.class);
    }

    /**
     * C5 and C6: photos page in by 20, a tap opens the viewer there; swipe, zoom, GIF; the videos
     * grid plays after the network check (offline: a message) and counts the play; the write
     * button opens the writer.
     */
    @Test
    public void mediaGridsAndViewer() throws Exception {
        SdkNavigator.selectTab(TabItem.TabType.ALL_MEDIA);
        await(() -> list() != null && list().getAdapter().getCount() == 1 + 10); // header, then 20 photos in 2 columns
        list().setSelection(10); // scrolled down, the next page comes
        long photos = count("image");
        await(() -> list().getAdapter().getCount() == 1 + (photos + 1) / 2);
        assertEquals("Album 2", ((com.naver.plug.cafe.api.media.ImageItem) list().getAdapter().getItem(1)).subject);

        ViewGroup row = (ViewGroup) list().getAdapter().getView(1, null, list());
        row.getChildAt(1).performClick(); // the second photo of the newest album
        await(() -> viewer() != null && ("2 / " + photos).equals(indicator()));
        ViewPager pager = (ViewPager) viewer().findViewById(R.id.pager);
        pager.setCurrentItem(0, false); // swipe back to the animated GIF
        await(() -> ("1 / " + photos).equals(indicator()) && photo(0) != null && photo(0).getDrawable() instanceof GifDrawable);
        pager.setCurrentItem(1, false);
        await(() -> photo(1) != null && photo(1).getDrawable() != null);
        float fit = photo(1).getScale();
        photo(1).setScale(fit * 2); // zoom in, swipe away: the zoom is reset
        assertNotEquals(fit, photo(1).getScale(), 0.001f);
        pager.setCurrentItem(2, false);
        assertEquals(fit, photo(1).getScale(), 0.001f);
        viewer().findViewById(R.id.close).performClick();
        await(() -> viewer() == null);
        BoardSteps.pullToRefresh(grid()); // the list is empty until its first page is back, and can still scroll
        list().scrollListBy(list().getHeight());
        await(() -> list().getAdapter().getCount() == 1 + 10);

        ((RadioButton) fragment(TabItem.TabType.ALL_MEDIA.tag).findViewById(R.id.media_menu_video)).setChecked(true);
        await(() -> list() != null && list().getAdapter().getCount() == 1 + (count("video") + 1) / 2);
        ((ViewGroup) list().getAdapter().getView(1, null, list())).getChildAt(0).performClick();
        await(() -> viewer() != null && viewer().findViewById(R.id.video_thumb) != null);
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) GlinkSdk.getContext().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo connected = network.getActiveNetworkInfo();
        Shadows.shadowOf(network).setActiveNetworkInfo(null);
        viewer().findViewById(R.id.video_thumb).performClick(); // offline: a message, no play
        await(() -> CafeJobs.dialog(AlertDialogFragment.class) != null);
        CafeJobs.dialog(AlertDialogFragment.class).dismiss();
        Shadows.shadowOf(network).setActiveNetworkInfo(connected);
        viewer().findViewById(R.id.video_thumb).performClick(); // the network check first
        if (viewer().findViewById(R.id.video_data_alert_layout).getVisibility() == View.VISIBLE) {
            viewer().findViewById(R.id.btn_confirm).performClick(); // on mobile data, after a confirmation
        }
        await(() -> ((Number) CafeJobs.entry(server, "cafeVideos", "vid", "vid-1").get("playCount")).intValue() == 1);
        VideoView video = find(viewer(), VideoView.class, v -> true);
        assertEquals(server.getBaseUrl() + "/files/vid-1.mp4", Shadows.shadowOf(video).getVideoURIString());
        viewer().findViewById(R.id.close).performClick();
        await(() -> viewer() == null);
        grid().findViewById(R.id.article_write).performClick();
        await(() -> SdkNavigator.getWriteFragment() != null);
    }

    private static String indicator() {
        return ((TextView) viewer().findViewById(R.id.indicator)).getText().toString();
    }

    /** The photo view of the viewer's page at that position, when the pager has built it. */
    private static PhotoView photo(int position) {
        android.util.SparseArray<ViewerPage> pages = ReflectionHelpers.getField(viewer(), "pages");
        return pages.get(position) == null ? null : find(pages.get(position).getView(), PhotoView.class, v -> true);
    }
}
