package com.naver.plug.cafe.ui.jobs;

import static com.naver.glink.example.StartExample.await;
import static com.naver.glink.example.StartExample.bannerRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.example.HostGameActivity;
import com.naver.glink.example.StartExample;
import com.naver.kaleido.DataTypeOptions;
import com.naver.kaleido.KaleidoAcl;
import com.naver.kaleido.KaleidoClient;
import com.naver.kaleido.KaleidoManager;
import com.naver.kaleido.KaleidoVariable;
import com.naver.kaleido.Neoid;
import com.naver.kaleido.PublicPermission;
import com.naver.plug.cafe.alarm.LiveAlarmMessage;
import com.naver.plug.cafe.ui.navigation.SdkNavigator;
import com.naver.plug.cafe.ui.navigation.TabItem.TabType;
import com.naver.plug.cafe.util.CafePrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import replacement.server.ReplacementServer;

/** A4 tabs and badges, A13 the live alarm badge. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    private static final long NOTICE_TIME = 1764547200000L; // the seed's newest notice

    @Test
    public void cafeTabsOpenTheirScreens() throws Exception {
        eachTabOpens("cafe");
    }

    @Test
    public void mootTabsOpenTheirScreens() throws Exception {
        eachTabOpens("moot");
    }

    private void eachTabOpens(String flavor) throws Exception {
        ReplacementServer server = StartExample.start(flavor);
        try {
            assertTrue(await(20000, () -> bannerRows() > 0));
            List<TabType> types = SdkNavigator.getTabTypes(live(server, flavor));
            assertEquals(types.size(), ((ViewGroup) SdkNavigator.getTabs().findViewById(R.id.tabs_view)).getChildCount());
            for (int i = types.size() - 1; i >= 0; i--) {
                tab(i).performClick();
                TabType type = types.get(i);
                assertEquals(type, SdkNavigator.getTabs().getSelectedTabType());
                assertTrue(type.name(), await(10000, () -> Jobs.page(type.tag).isShown()));
            }
        } finally {
            StartExample.stop(server);
        }
    }

    /** Badge rule: the notice badge shows while CafePrefs' checked time is older than the server's newest notice or event. */
    @Test
    public void noticeBadgeFollowsCheckedTimeAndServerTimestamps() throws Exception {
        ReplacementServer server = StartExample.start("cafe");
        try {
            assertTrue(await(20000, () -> bannerRows() > 0));
            assertTrue(await(5000, () -> badgeShown(1))); // never checked
            CafePrefs.setNoticeCheckedTime(GlinkSdk.getContext(), NOTICE_TIME);
            assertFalse(restartAndBadge(1));
            server.list("articles").add(Map.of("cafeId", 1, "channelId", 101, "menuId", 2, "articleId", 3,
                    "subject", "Double XP weekend", "writeDateTime", String.valueOf(NOTICE_TIME + 1000)));
            assertTrue(restartAndBadge(1)); // a newer event
            tab(1).performClick(); // checking the notices clears it
            assertFalse(badgeShown(1));
            assertFalse(restartAndBadge(1));
        } finally {
            StartExample.stop(server);
        }
    }

    /** A4 live tab and A13: with a live stream in the cafe, the live tab shows; a streamer's notice on the Kaleido variable lights its badge. */
    @Test
    public void liveTabAndLiveAlarmBadge() throws Exception {
        KaleidoClient streamer = KaleidoManager.getClient(new Neoid("app", "client", "service", "streamer-token", null), "plug-android", "streamer");
        KaleidoVariable<LiveAlarmMessage> push = KaleidoVariable.attachOrCreate(streamer, "plug:streamingPush:1",
                new DataTypeOptions.Builder().setAcl(KaleidoAcl.create(PublicPermission.ALL_READ_LOGIN_READ_WRITE)).build(), LiveAlarmMessage.class, null);
        ReplacementServer server = StartExample.start("cafe");
        try {
            assertTrue(await(20000, () -> bannerRows() > 0));
            server.list("streams").add(Map.of("cafeId", 1, "channelId", 101, "live", true));
            assertFalse(restartAndBadge(2));
            List<TabType> types = SdkNavigator.getTabTypes(true);
            assertEquals(TabType.STREAMING, types.get(2));
            assertEquals(types.size(), ((ViewGroup) SdkNavigator.getTabs().findViewById(R.id.tabs_view)).getChildCount());
            // The game's screen comes back (a new activity): the SDK's lifecycle fragment joins the live alarms.
            Robolectric.buildActivity(HostGameActivity.class).setup().get().findViewById(android.R.id.button1).performClick();
            await(1000, () -> false);
            push.set(new LiveAlarmMessage("PlayerOne", "Raid night", true, String.valueOf(System.currentTimeMillis())));
            assertTrue(await(5000, () -> badgeShown(2)));
        } finally {
            StartExample.stop(server);
        }
    }

    /** The cafe is live while the server holds a live stream of it (the seed has some); lounges have no live tab. */
    private static boolean live(ReplacementServer server, String flavor) {
        synchronized (server.list("streams")) {
            return "cafe".equals(flavor) && server.list("streams").stream().anyMatch(s -> Boolean.TRUE.equals(((Map<?, ?>) s).get("live")));
        }
    }

    private static View tab(int index) {
        return ((ViewGroup) SdkNavigator.getTabs().findViewById(R.id.tabs_view)).getChildAt(index);
    }

    private static boolean badgeShown(int index) {
        return tab(index).findViewById(R.id.new_icon).getVisibility() == View.VISIBLE;
    }

    /** Opens the panel again with fresh caches and reads the badge once the tabs are back. */
    private static boolean restartAndBadge(int index) throws Exception {
        GlinkSdk.restart(GlinkSdk.getActivity(), true);
        assertTrue(await(20000, () -> SdkNavigator.getTabs() != null && bannerRows() > 0));
        await(500, () -> false);
        return badgeShown(index);
    }
}
