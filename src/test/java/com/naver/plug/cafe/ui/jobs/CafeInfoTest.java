/*
 * Tests of the cafe info page opened from the header's cafe_info view, against a ReplacementServer
 * stopped in finally. The "cafe" test first makes the server fail by removing the cafe, then
 * restores it and uses Retry. It checks the page's texts, its link's browser intent and its close
 * button. The "moot" test checks the lounge's texts.
 */
package com.naver.plug.cafe.ui.jobs;

import static com.naver.glink.example.StartExample.await;
import static com.naver.glink.example.StartExample.bannerRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.example.StartExample;
import com.naver.plug.cafe.ui.overlay.SdkBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import replacement.server.ReplacementServer;

/** A10: the cafe info page from the header's link: the server's data, its link, close and retry. */
@RunWith(RobolectricTestRunner.class)
public class CafeInfoTest {

    /**
     * The page's tag prefix, matched by Jobs.page.
     */
    private static final String PAGE = "plug.sdk.child.cafeInfo";

    @Test
    public void cafeInfoLinkCloseRetry() throws Exception {
        ReplacementServer server = StartExample.start("cafe");
        try {
            assertTrue(await(20000, () -> bannerRows() > 0));
            Object cafe = server.list("cafes").remove(0); // the server fails first
            open();
            // The page exists at once but shows its error view while the server fails.
            assertTrue(await(10000, () -> Jobs.page(PAGE).findViewById(R.id.fragment_error_view).isShown()));
            server.list("cafes").add(cafe);
            Jobs.page(PAGE).findViewById(R.id.retry).performClick();
            // After Retry, the scroll view shows the loaded info.
            assertTrue(await(10000, () -> Jobs.page(PAGE).findViewById(R.id.scroll_view).isShown()));
            String texts = Jobs.texts(Jobs.page(PAGE));
            // Texts are joined with "|" in view order; the message shows the actual text on
            // failure.
            assertTrue(texts, texts.endsWith("Example Game Cafe|GameMaster|Members|3|Articles|2|News, tips and talk about Example Game.|https://cafe.example/examplegame|"));

            Jobs.page(PAGE).findViewById(R.id.menu_link_text).performClick();
            // The link click must start a view intent with the cafe's URL.
            Intent browser = Shadows.shadowOf(GlinkSdk.getActivity()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("https://cafe.example/examplegame", browser.getDataString());

            Jobs.page(PAGE).findViewById(R.id.close).performClick();
            // Close removes the info page but leaves the overlay showing.
            assertEquals(null, Jobs.page(PAGE));
            assertTrue(GlinkSdk.isShowing());
        } finally {
            StartExample.stop(server);
        }
    }

    @Test
    public void loungeInfo() throws Exception {
        ReplacementServer server = StartExample.start("moot");
        try {
            assertTrue(await(20000, () -> bannerRows() > 0));
            open();
            assertTrue(await(10000, () -> Jobs.page(PAGE).findViewById(R.id.scroll_view).isShown()));
            String texts = Jobs.texts(Jobs.page(PAGE));
            assertTrue(texts, texts.contains("Example Game Lounge|") && texts.contains("The English lounge of Example Game."));
        } finally {
            StartExample.stop(server);
        }
    }

    private static void open() {
        // The cafe_info view in the overlay's header opens the page.
        View link = SdkBridge.getSdkFragment().findViewById(R.id.cafe_info);
        link.performClick();
    }
}
