/*
 * Drives the SDK's Live tab with stream entries held by the test server, and reads the screen
 * through Screens. The screen text is one joined string, so comparing indexOf positions checks the
 * order in which items are shown. Before each test the Live tab is opened and the first page is
 * awaited. The paging tests add entries to server.list("streams") and then call retry on the shown
 * list fragment, so the next fetch returns the larger set.
 */
package com.naver.plug.cafe.ui.streaming.jobs;

import static com.naver.glink.example.StartExample.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.ui.navigation.SdkNavigator;
import com.naver.plug.cafe.ui.navigation.TabItem;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.streaming.list.StreamingListFragment;
import com.naver.plug.cafe.ui.streaming.viewer.StreamingViewerFragment;

import org.junit.Before;
import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

/** D1: the Live tab lists the server's live streams and videos, sorts and pages them, and opens the viewer. */
public class LiveListTest extends LiveJobTest {

    /**
     * Runs before each test and waits up to 10 s for a seeded title, so every test starts with the
     * first page already loaded.
     */
    @Before
    public void openLiveTab() throws Exception {
        SdkNavigator.selectTab(TabItem.TabType.STREAMING);
        assertTrue(await(10000, () -> Screens.shows("Raid night with the guild")));
    }

    @Test
    public void listsSortsAndOpens() throws Exception {
        // The text is read once here, so both index comparisons below measure the same snapshot of
        // the screen.
        String texts = Screens.texts();
        assertTrue(texts, texts.contains("Live 2") && texts.contains("Speedrun practice") && texts.contains("Popular streamers"));
        // An earlier index means the item is drawn higher, because texts() appends views in tree
        // order.
        assertTrue(texts.indexOf("First clear replay") < texts.indexOf("Boss guide")); // newest first

        assertTrue(Screens.click("Recent"));
        // Tapping the sort label opens a chooser; the row click is retried inside await until the
        // chooser's row exists.
        assertTrue(await(3000, () -> Screens.clickRow("Most viewed")));
        // Screens.texts() is read again on each poll, so the check passes only once the reloaded
        // list shows the reversed order.
        assertTrue(await(5000, () -> Screens.texts().indexOf("Boss guide") < Screens.texts().indexOf("First clear replay")));

        assertTrue(Screens.clickRow("Speedrun practice"));
        // viewer() is non-null only after the viewer fragment has been added under its tag.
        assertTrue(await(5000, () -> viewer() != null && Screens.shows("PlayerTwo")));
    }

    @Test
    public void pagesLiveStreams() throws Exception {
        // Adds 25 entries with status 1 to the 2 seeded ones, which is why the count later reads
        // "Live 27".
        for (int i = 1; i <= 25; i++) {
            // Wrapping the map in a LinkedHashMap makes the entry mutable and keeps its key order,
            // which Map.of does not. createTime grows with i, so Extra live 25 is the newest
            // entry.
            Map<String, Object> stream = new LinkedHashMap<>(Map.of("streamingId", "9" + i, "cafeId", 1, "channelId", 101, "status", 1,
                    "title", "Extra live " + i, "streamerId", "player01", "createTime", 1765900000000L + i));
            server.list("streams").add(stream);
        }
        ((StreamingListFragment) PlugFragmentManager.getInstance().findFragment(TabItem.TabType.STREAMING.tag)).retry(); // as the swipe refresh does
        assertTrue(await(5000, () -> Screens.shows("Live 27")));
        // Of the 27 live entries, the first page holds the 20 newest: Extra live 25 down to 6.
        // This assertion puts the seeded stream among the 7 that are left.
        assertFalse(Screens.shows("Raid night with the guild")); // 20 newest on the first page
        assertTrue(Screens.click("Load more"));
        // The trailing newline that texts() adds after each text keeps "Extra live 1" from
        // matching "Extra live 10" to "19".
        assertTrue(await(5000, () -> Screens.shows("Raid night with the guild") && Screens.shows("Extra live 1\n")));
        // After the second page all 27 entries are loaded, so no further page is offered.
        assertFalse(Screens.shows("Load more"));
    }

    @Test
    public void pagesVideosWhileScrolling() throws Exception {
        // Adds 25 entries with status 4 to the seeded ones, which gives "Ended 27". Their
        // createTime values are smaller than those of the live extras and also grow with i.
        for (int i = 1; i <= 25; i++) {
            server.list("streams").add(new LinkedHashMap<>(Map.of("streamingId", "8" + i, "cafeId", 1, "channelId", 101, "status", 4,
                    "title", "Extra video " + i, "streamerId", "player02", "createTime", 1765000000000L + i)));
        }
        ((StreamingListFragment) PlugFragmentManager.getInstance().findFragment(TabItem.TabType.STREAMING.tag)).retry();
        assertTrue(await(5000, () -> Screens.shows("Ended 27")));
        // the list asks for the next page as its end comes near: the oldest videos follow
        assertTrue(await(5000, () -> Screens.shows("Extra video 1\n")));
        String texts = Screens.texts();
        // Checks that the seeded video comes before every extra, and that among the extras the
        // newer one (2) comes before the older one (1).
        assertTrue(texts.indexOf("Boss guide") < texts.indexOf("Extra video 25") && texts.indexOf("Extra video 2\n") < texts.indexOf("Extra video 1\n"));
    }

    /**
     * Returns null while no viewer fragment is open, so it can be polled.
     */
    private static StreamingViewerFragment viewer() {
        return (StreamingViewerFragment) GlinkSdk.getActivity().getFragmentManager().findFragmentByTag("streaming-viewer-fragment");
    }
}
