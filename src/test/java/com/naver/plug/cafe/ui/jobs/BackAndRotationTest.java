/*
 * Robolectric tests of the overlay's back key and of rotation, each against a ReplacementServer
 * started through StartExample and stopped in finally. back() sends only a back key-up to the
 * overlay's dialog and then pauses 300 ms. rotate() changes the resource qualifiers and hands the
 * new configuration to the dialog's decor view, which is how a restart is triggered here.
 */
package com.naver.plug.cafe.ui.jobs;

import static com.naver.glink.example.StartExample.await;
import static com.naver.glink.example.StartExample.bannerRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.view.KeyEvent;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.StartTo;
import com.naver.glink.example.StartExample;
import com.naver.plug.cafe.config.CafeSettings;
import com.naver.plug.cafe.ui.navigation.SdkNavigator;
import com.naver.plug.cafe.ui.navigation.TabItem.TabType;
import com.naver.plug.cafe.ui.overlay.PlugFragment;
import com.naver.plug.cafe.ui.overlay.SdkBridge;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.server.ReplacementServer;

/** A8 back key, A9 rotation. */
@RunWith(RobolectricTestRunner.class)
public class BackAndRotationTest {

    /** Back-stack rule: back closes the child pages newest first, then the overlay. */
    @Test
    public void backClosesTopPageThenOverlay() throws Exception {
        // The "moot" data set; each test waits for banner rows before acting, so the overlay's
        // home is loaded first.
        ReplacementServer server = StartExample.start("moot");
        try {
            assertTrue(await(20000, () -> bannerRows() > 0));
            Glink.start(GlinkSdk.getActivity(), StartTo.article(2));
            // Article 2 and then menu 114 each push a child page; the await after each confirms it
            // opened.
            assertTrue(await(10000, () -> Jobs.page("plug.sdk.child.article") != null));
            Glink.start(GlinkSdk.getActivity(), StartTo.menu(114));
            assertTrue(await(10000, () -> Jobs.page("plug.sdk.child.articles") != null));
            // Three back presses unwind this stack: the articles page, then the article page, then
            // the overlay.
            assertEquals(3, PlugFragmentManager.getInstance().getBackStackCount());

            back();
            assertEquals(null, Jobs.page("plug.sdk.child.articles"));
            // Closing the newest page shows the one under it again.
            assertTrue(Jobs.page("plug.sdk.child.article").isShown());
            back();
            assertEquals(null, Jobs.page("plug.sdk.child.article"));
            // With both child pages gone, the overlay still shows; only the third back closes it.
            assertTrue(GlinkSdk.isShowing());
            back();
            assertFalse(GlinkSdk.isShowing());
        } finally {
            StartExample.stop(server);
        }
    }

    /** Plug and lounge modes restart the overlay when the orientation changes, once per change. */
    @Test
    public void rotationRestartsOncePerChange() throws Exception {
        ReplacementServer server = StartExample.start("moot");
        try {
            assertTrue(await(20000, () -> bannerRows() > 0));
            // The old fragment is kept so the await can tell a restart by a different instance.
            PlugFragment before = SdkBridge.getSdkFragment();
            rotate("+land");
            // The restart counts only once a new fragment exists and its banners have loaded
            // again.
            assertTrue(await(20000, () -> SdkBridge.getSdkFragment() != null && SdkBridge.getSdkFragment() != before && bannerRows() > 0));
            PlugFragment after = SdkBridge.getSdkFragment();
            assertNotSame(before, after);
            assertTrue(SdkNavigator.getTabTypes(false).contains(TabType.NONE)); // the landscape tab set
            // Same qualifiers again, so the configuration does not change.
            rotate("+land"); // the same orientation again: no restart
            // The condition is never true, so this is a fixed one-second pause for a restart that
            // must not come.
            await(1000, () -> false);
            assertSame(after, SdkBridge.getSdkFragment());
        } finally {
            StartExample.stop(server);
        }
    }

    /** The Naver cafe mode starts its home again on a configuration change. */
    @Test
    public void glinkModeStartsHomeAgain() throws Exception {
        ReplacementServer server = StartExample.start("cafe");
        try {
            // The mode is set after start and put back in finally, since the config outlives the
            // test.
            GlinkSdk.getConfig().mode = CafeSettings.Mode.GLINK;
            assertTrue(await(20000, () -> bannerRows() > 0));
            PlugFragment before = SdkBridge.getSdkFragment();
            rotate("+land");
            assertTrue(await(20000, () -> SdkBridge.getSdkFragment() != null && SdkBridge.getSdkFragment() != before && bannerRows() > 0));
        } finally {
            GlinkSdk.getConfig().mode = CafeSettings.Mode.PLUG;
            StartExample.stop(server);
        }
    }

    private static void back() throws Exception {
        // Only ACTION_UP is sent, with no preceding down event.
        SdkBridge.getSdkFragment().getPlugDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // A fixed 300 ms pause so the back press takes effect before the caller checks the pages.
        await(300, () -> false);
    }

    /** The device turns: the new configuration reaches the overlay's window. */
    private static void rotate(String qualifiers) {
        // The configuration is read from the host activity's resources after the qualifiers
        // change.
        RuntimeEnvironment.setQualifiers(qualifiers);
        Configuration config = GlinkSdk.getActivity().getResources().getConfiguration();
        SdkBridge.getSdkFragment().getPlugDialog().getWindow().getDecorView().dispatchConfigurationChanged(config);
    }
}
