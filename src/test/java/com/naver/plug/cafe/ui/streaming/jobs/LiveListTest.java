package com.naver.plug.cafe.ui.streaming.jobs;

import static com.naver.glink.example.StartExample.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.example.StartExample;
import com.naver.plug.cafe.ui.navigation.SdkNavigator;
import com.naver.plug.cafe.ui.navigation.TabItem;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.streaming.list.StreamingListFragment;
import com.naver.plug.cafe.ui.streaming.viewer.StreamingViewerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import replacement.server.ReplacementServer;

/** D1: the Live tab lists the server's live streams and videos, sorts and pages them, and opens the viewer. */
@RunWith(RobolectricTestRunner.class)
public class LiveListTest {

    private ReplacementServer server;

    @Before
    public void openLiveTab() throws Exception {
        server = StartExample.start("cafe");
        assertTrue(await(20000, () -> StartExample.bannerRows() > 0));
        SdkNavigator.selectTab(TabItem.TabType.STREAMING);
        assertTrue(await(10000, () -> Screens.shows("Raid night with the guild")));
    }

    @After
    public void tearDown() {
        StartExample.stop(server);
    }

    @Test
    public void listsSortsAndOpens() throws Exception {
        String texts = Screens.texts();
        assertTrue(texts, texts.contains("Live 2") && texts.contains("Speedrun practice") && texts.contains("Popular streamers"));
        assertTrue(texts.indexOf("First clear replay") < texts.indexOf("Boss guide")); // newest first

        assertTrue(Screens.click("Recent"));
        assertTrue(await(3000, () -> Screens.clickRow("Most viewed")));
        assertTrue(await(5000, () -> Screens.texts().indexOf("Boss guide") < Screens.texts().indexOf("First clear replay")));

        assertTrue(Screens.clickRow("Speedrun practice"));
        assertTrue(await(5000, () -> viewer() != null && Screens.shows("PlayerTwo")));
    }

    @Test
    public void pagesLiveStreams() throws Exception {
        for (int i = 1; i <= 25; i++) {
            Map<String, Object> stream = new LinkedHashMap<>(Map.of("streamingId", "9" + i, "cafeId", 1, "channelId", 101, "status", 1,
                    "title", "Extra live " + i, "streamerId", "player01", "createTime", 1765900000000L + i));
            server.list("streams").add(stream);
        }
        ((StreamingListFragment) PlugFragmentManager.getInstance().findFragment(TabItem.TabType.STREAMING.tag)).retry(); // as the swipe refresh does
        assertTrue(await(5000, () -> Screens.shows("Live 27")));
        assertFalse(Screens.shows("Raid night with the guild")); // 20 newest on the first page
        assertTrue(Screens.click("Load more"));
        assertTrue(await(5000, () -> Screens.shows("Raid night with the guild") && Screens.shows("Extra live 1\n")));
        assertFalse(Screens.shows("Load more"));
    }

    private static StreamingViewerFragment viewer() {
        return (StreamingViewerFragment) GlinkSdk.getActivity().getFragmentManager().findFragmentByTag("streaming-viewer-fragment");
    }
}
