/*
 * Robolectric tests of the home banners against a ReplacementServer, each stopped in finally. They
 * tell the two layouts apart by banner row counts and by Jobs.bannerPages, which is 0 unless the
 * full-width pager shows. They also cover a tap on a main banner and the home's Retry after a
 * failed load. tap sends raw touch events rather than performClick.
 */
package com.naver.plug.cafe.ui.jobs;

import static com.naver.glink.example.StartExample.await;
import static com.naver.glink.example.StartExample.bannerRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.example.StartExample;
import com.naver.plug.cafe.ui.navigation.TabItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.server.ReplacementServer;

/** A5: the home banners from the server in both layouts, a tap, a retry after a server error. */
@RunWith(RobolectricTestRunner.class)
public class BannersTest {

    /** The cafe's main-and-list layout; its first main banner leads to article 1. */
    @Test
    public void listLayoutAndTap() throws Exception {
        ReplacementServer server = StartExample.start("cafe");
        try {
            // The "cafe" data set gives five banner rows; no pager pages shows that the list
            // layout is in use.
            assertTrue(await(20000, () -> bannerRows() == 5));
            assertEquals(0, Jobs.bannerPages());
            // The first list row is the main banner, and tapping it opens an article page.
            tap(list().getChildAt(0));
            assertTrue(await(5000, () -> Jobs.page("plug.sdk.child.article") != null));
        } finally {
            StartExample.stop(server);
        }
    }

    /** Lounge 12 has the full-width pager layout with its two main banners. */
    @Test
    public void pagerLayout() throws Exception {
        ReplacementServer server = StartExample.start("moot");
        try {
            // The default lounge shows three rows before the test switches to lounge 12.
            assertTrue(await(20000, () -> bannerRows() == 3));
            GlinkSdk.getConfig().setChannelId(12);
            // The new channel id takes effect only after the restart.
            GlinkSdk.restart(GlinkSdk.getActivity(), true);
            assertTrue(await(20000, () -> Jobs.bannerPages() == 2));
            // In the pager layout, the main-and-banners layout is not visible.
            assertTrue(Jobs.page(TabItem.TabType.BANNERS.tag).findViewById(R.id.main_and_banners_layout).getVisibility() != View.VISIBLE);
        } finally {
            // Puts the default lounge back even if the test fails, since the setting outlives the
            // test.
            Jobs.defaultLounge();
            StartExample.stop(server);
        }
    }

    /** The server fails: the home shows its error and Retry; once the server answers, Retry shows the banners. */
    @Test
    public void retryAfterServerError() throws Exception {
        ReplacementServer server = StartExample.start("cafe");
        try {
            assertTrue(await(20000, () -> bannerRows() == 5));
            // Removing the cafe makes the home's next load fail; the object is kept to be put
            // back.
            Object cafe = server.list("cafes").remove(0);
            GlinkSdk.restart(GlinkSdk.getActivity(), true);
            assertTrue(await(20000, () -> Jobs.page(TabItem.TabType.BANNERS.tag) != null && errorPanel().isShown()));
            assertTrue(Jobs.texts(errorPanel()).contains("Retry"));
            // Restored before Retry, so the retry succeeds.
            server.list("cafes").add(cafe);
            errorPanel().findViewById(R.id.retry).performClick();
            assertTrue(await(20000, () -> bannerRows() == 5 && !errorPanel().isShown()));
        } finally {
            StartExample.stop(server);
        }
    }

    private static ListView list() {
        return (ListView) Jobs.page(TabItem.TabType.BANNERS.tag).findViewById(R.id.list_view);
    }

    private static View errorPanel() {
        return Jobs.page(TabItem.TabType.BANNERS.tag).findViewById(R.id.fragment_error_view);
    }

    /**
     * Sends a down and an up at (5, 5), 50 ms apart, through the view's touch dispatch, so the
     * list's own click handling runs.
     */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }
}
