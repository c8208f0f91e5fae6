/*
 * Drives the media and profile tabs end to end on Robolectric against the replacement server, with
 * member 2 signed in before each test and the server stopped after it. The media test seeds 25
 * photo posts and posts one video through MootStepwiseTaskService. It then pages the photo grid,
 * opens the viewer, refreshes, switches to the video grid and checks that the VideoView gets a
 * video file URI. The profile test seeds one comment and checks the counts and the three article
 * lists. It also opens the web profile through a registered browser, shares the lounge info link
 * and finally logs out; every wait fails the test after 15 seconds.
 */
package com.naver.plug.moot.jobs;

import static com.naver.plug.moot.jobs.MootJobs.await;
import static com.naver.plug.moot.jobs.MootJobs.page;
import static com.naver.plug.moot.jobs.MootJobs.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.navigation.SdkNavigator;
import com.naver.plug.cafe.ui.navigation.TabItem;
import com.naver.plug.cafe.ui.overlay.SdkBridge;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragment;
import com.naver.plug.moot.login.LoginSession;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.sos.MootStepwiseTaskService;
import com.naver.plug.moot.ui.media.MediaAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import replacement.server.ReplacementServer;

/** E5 the media tab and viewers; E6 the profile, its lists, edit, logout and the lounge info. */
@RunWith(RobolectricTestRunner.class)
public class MediaProfileJobsTest {

    /**
     * Gives postVideo a fresh directory for its clip file, and JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Prefix of the media viewer's page tag; page() matches by prefix and takes the newest match,
     * because child pages carry a time suffix.
     */
    private static final String VIEWER = "com.naver.glink.moot-media-viewer";

    /**
     * Server of the current test, made in setUp and handed to stop in tearDown; the tests seed its
     * lists directly.
     */
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        // start clears the upload library's once-per-process flag and waits until the tab bar has
        // tabs, so sign-in finds the SDK ready.
        server = MootJobs.start();
        // Member 2 is also the authorNo of every post and comment seeded here and the poster of
        // the video.
        MootJobs.signIn(server, 2);
    }

    @After
    public void tearDown() {
        // Also clears the upload library flag again, so the next test's server initializes it
        // anew.
        MootJobs.stop(server);
    }

    /** E5: the photo grid pages by mediaNo and opens the viewer; a posted video plays after its play key. */
    @Test
    public void mediaGridsAndViewers() throws Exception {
        // Seeds 25 photo posts, postNo 301 to 325, in board 114; with the photo the server already
        // holds, this makes the 26 the viewer counts.
        for (int n = 1; n <= 25; n++) {
            // Map.of is immutable, so each entry is copied into a LinkedHashMap, since maps handed
            // out by MootJobs.entry may be written to.
            server.list("posts").add(new java.util.LinkedHashMap<>(Map.of("postNo", 300L + n, "loungeNo", 11L, "boardNo", 114L,
                    "title", "Photo " + n, "authorNo", 2L, "createdAt", 1764633600000L,
                    "contents", List.of(Map.of("contentNo", 1L, "contentType", "PHOTO", "content", Map.of("imageUrl", "/images/p" + n + ".png"))))));
        }
        // Posted before the media tab opens, so the video grid has its one item on first load.
        postVideo();

        PlugFragment media = MootJobs.tab(TabItem.TabType.ALL_MEDIA);
        // grid() is looked up afresh on each poll because the tab may not have built its list yet;
        // 20 photos two per row make 10 rows.
        await(() -> grid(media) != null && grid(media).getCount() == 10 + 1); // 20 photos in 2 columns, and the header
        ListView photos = grid(media);
        // Jumping to the last row is what brings in the second page; 26 photos make 13 rows, plus
        // the header.
        photos.setSelection(photos.getCount() - 1);
        await(() -> photos.getCount() == 13 + 1); // 26 photos (one seeded) and the header
        ((android.view.ViewGroup) photos.getAdapter().getView(1, null, photos)).getChildAt(0).performClick();
        // Row 1 is the first photo row after the header, and its first cell was clicked to open
        // the viewer on that photo.
        await(() -> page(VIEWER) != null);
        // The viewer counts across all 26 photos, so the first one reads 1 / 26.
        assertTrue(MootJobs.shows(page(VIEWER), "1 / 26"));
        page(VIEWER).findViewById(R.id.close).performClick();
        // a pull to refresh empties the list until the first page is back, and the grid can still scroll
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(media.findViewById(R.id.swipe_refresh_layout), "mListener")).onRefresh();
        // The refresh listener above is taken from the layout's private mListener field by
        // reflection and called directly. Scrolling by a full height right after exercises the
        // list while it is emptied, and the wait expects only the first page back, 10 rows and the
        // header.
        photos.scrollListBy(photos.getHeight());
        await(() -> photos.getCount() == 10 + 1);

        media.findViewById(R.id.media_menu_video).performClick();
        // The video menu brings in a different ListView than photos, so the wait requires a new
        // instance holding the one posted video and the header.
        await(() -> grid(media) != null && grid(media) != photos && grid(media).getCount() == 1 + 1);
        ((android.view.ViewGroup) grid(media).getAdapter().getView(1, null, grid(media))).getChildAt(0).performClick();
        // The first cell of row 1 of the video grid was clicked, opening the viewer on the posted
        // video.
        await(() -> page(VIEWER) != null);
        PlugFragment viewer = page(VIEWER);
        // Tapping the thumbnail starts playback, which first needs the video's play key from the
        // server.
        viewer.findViewById(R.id.video_thumb).performClick();
        // The mobile data warning appears only on some connections, so it is confirmed only when
        // visible.
        if (viewer.findViewById(R.id.video_data_alert_layout).getVisibility() == View.VISIBLE) {
            viewer.findViewById(R.id.btn_confirm).performClick(); // mobile data: play anyway
        }
        // Any VideoView in the viewer will do; its shadow records the URI set on it, which must
        // name a video-N.mp4 file.
        VideoView video = MootJobs.find(viewer, VideoView.class, v -> true);
        await(() -> Shadows.shadowOf(video).getVideoURIString() != null);
        assertTrue(Shadows.shadowOf(video).getVideoURIString().matches(".*/video/file/video-\\d+\\.mp4"));
    }

    /** Posts a video through the posting pipeline as member 2. */
    private void postVideo() throws Exception {
        // Lounge 11 and board 114, the same board as the seeded photos.
        Post post = new Post();
        post.setLoungeNo(11);
        post.setBoardNo(114);
        post.setTitle("Clip");
        // 10,000 zero bytes written to the rule's temporary folder serve as the local video file.
        String path = Files.write(folder.newFile("clip.mp4").toPath(), new byte[10_000]).toString();
        post.setContents(List.of(new Post.VideoContent(new Post.Content.Video(path))));
        // One-element array so the anonymous listener can set the flag that the await below polls.
        boolean[] posted = {false};
        // Posts as member "2"; only onPosted sets the flag, so a failure or cancel ends in the
        // await timing out.
        new MootStepwiseTaskService(post, "2", new MootStepwiseTaskService.PostingListener() {
            public void onProgress(int percent) { }
            public void onPosted(Post saved) {
                posted[0] = true;
            }
            public void onFailed(String message) { }
            public void onCancelled() { }
        }).start();
        await(() -> posted[0]);
    }

    /**
     * Takes the first shown ListView with more than one row, so a list holding only the header is
     * skipped; gives null until loaded.
     */
    private static ListView grid(PlugFragment media) {
        return MootJobs.find(media, ListView.class, l -> l.isShown() && l.getAdapter() != null && l.getAdapter().getCount() > 1);
    }

    /** E6: counts, the three lists, edit goes to the lounge, lounge info shares; logout. */
    @Test
    public void profile() throws Exception {
        // Comment 50 by member 2 on post 1 in board 111 gives the profile its one written comment.
        server.list("comments").add(new java.util.LinkedHashMap<>(Map.of("commentNo", 50L, "loungeNo", 11L, "boardNo", 111L,
                "postNo", 1L, "text", "Hello", "authorNo", 2L, "createdAt", 1764637200000L, "depth", 1L)));
        // The wait covers both nickname and comment count because the profile header and counts
        // fill in as their requests return.
        PlugFragment profile = MootJobs.tab(TabItem.TabType.PROFILE);
        await(() -> "PlayerOne".contentEquals(((TextView) profile.findViewById(R.id.header_nickname)).getText())
                && "1".contentEquals(((TextView) profile.findViewById(R.id.written_comment_count)).getText()));
        assertEquals("1", ((TextView) profile.findViewById(R.id.article_count)).getText().toString());
        assertEquals("1", ((TextView) profile.findViewById(R.id.like_article_count)).getText().toString());

        // The post list shows member 2's own post, while the comment and like lists both lead to
        // the welcome post.
        assertEquals("Which class do you play?", list(profile, R.id.profile_articles_post_layout));
        assertEquals("Welcome to the lounge", list(profile, R.id.profile_articles_comment_layout));
        assertEquals("Welcome to the lounge", list(profile, R.id.profile_articles_like_layout));

        // The web profile address is built from the hosts_moot_web string plus the lounge 11
        // profile path.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.hosts_moot_web) + "/lounges/11/profile"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        browser.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        // Registers a fake browser activity that resolves this exact intent, so the package
        // manager has an app for it.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser); // a browser
        // The member name opens the nickName page; tapping the nickname there asks for
        // confirmation before the web profile is started.
        profile.findViewById(R.id.header_mem_name_layout).performClick();
        await(() -> page("nickName") != null);
        page("nickName").findViewById(R.id.nickname).performClick();
        MootJobs.confirm();
        // The next started activity must carry exactly the web profile URI.
        assertEquals(web.getData(), Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());

        // The lounge info entry is found by its shown plug_info text under the SDK's root view.
        MootJobs.textView(SdkBridge.getSdkFragment().getRootView(), GlinkSdk.getContext().getString(R.string.plug_info)).performClick();
        await(() -> page("plug.sdk.child.cafeInfo") != null && MootJobs.shows(page("plug.sdk.child.cafeInfo"), "Example Game Lounge"));
        PlugFragment info = page("plug.sdk.child.cafeInfo");
        assertTrue(MootJobs.shows(info, "The English lounge of Example Game."));
        info.findViewById(R.id.menu_link_text).performClick();
        // Sharing starts a chooser whose EXTRA_INTENT holds the link text, which must end in the
        // lounge's web path.
        Intent share = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("/web/lounges/11"));
        info.findViewById(R.id.close).performClick();

        // Logout is on the nickName page, still open under the info page; after confirming, the
        // session ends and the tab bar falls back to BANNERS.
        page("nickName").findViewById(R.id.btn_logout).performClick();
        MootJobs.confirm();
        await(() -> !LoginSession.isLoggedIn() && SdkNavigator.getTabs().getSelectedTabType() == TabItem.TabType.BANNERS);
    }

    /** Opens the profile list behind the row and gives the first post title it shows; then goes back. */
    private static String list(PlugFragment profile, int row) throws InterruptedException {
        // Lets 600 ms of main looper time pass before tapping, between successive list openings.
        MootJobs.pause();
        profile.findViewById(row).performClick();
        await(() -> page("plug.sdk.child.profileArticles") != null);
        PlugFragment articles = page("plug.sdk.child.profileArticles");
        ListView[] list = {null};
        // The assignment inside the condition keeps the found list for use after the wait; more
        // than one row skips the header-only state.
        await(() -> (list[0] = MootJobs.find(articles, ListView.class, l -> l.isShown() && l.getAdapter() != null && l.getAdapter().getCount() > 1)) != null);
        List<String> rows = rows(list[0]);
        // Closes the articles page so the next call finds a fresh one by prefix.
        SdkNavigator.closeLastChildTab();
        // Gives whichever known title shows first; if neither appears, the whole row list is
        // returned, so the assertEquals message shows what was there.
        return rows.stream().filter(t -> t.equals("Which class do you play?") || t.equals("Welcome to the lounge")).findFirst().orElse(rows.toString());
    }
}
