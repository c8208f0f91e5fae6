/*
 * Checks on a cafe panel that the transparency seek bar sets the content's alpha, with progress
 * read as a percentage and raised to at least 10. A tap passes through to the game's button only
 * while the panel is transparent. A touch listener on the game's button records the action of each
 * event that reaches it. The test taps once while the panel is opaque and once while it is
 * transparent. It then reopens the SDK and expects the seek bar to be hidden because the seeded
 * cafe is live.
 */
package com.naver.plug.cafe.ui.jobs;

import static com.naver.glink.example.StartExample.await;
import static com.naver.glink.example.StartExample.bannerRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.example.StartExample;
import com.naver.plug.cafe.ui.overlay.SdkBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import replacement.server.ReplacementServer;

/** A7: the seek bar sets the panel's transparency; while transparent, touches reach the game; a live cafe keeps it opaque. */
@RunWith(RobolectricTestRunner.class)
public class TransparencyTest {

    @Test
    public void seekBarAndTouchPassThrough() throws Exception {
        ReplacementServer server = StartExample.start("cafe");
        try {
            assertTrue(await(20000, () -> bannerRows() > 0));
            View panel = SdkBridge.getSdkFragment();
            SeekBar bar = panel.findViewById(R.id.transparent_seekbar);
            View content = panel.findViewById(R.id.transparent_glink);
            View plugView = panel.findViewById(R.id.plug_view);
            assertEquals(View.VISIBLE, bar.getVisibility());
            // The panel starts fully opaque, and the first tap below checks that an opaque panel
            // keeps the touch.
            assertEquals(1f, content.getAlpha(), 0.01f);
            List<Integer> gameTouches = new ArrayList<>();
            // The lambda returns the boolean from add, which is true, so the game's button
            // consumes each touch it receives.
            GlinkSdk.getActivity().findViewById(android.R.id.button1).setOnTouchListener((v, e) -> gameTouches.add(e.getActionMasked()));

            tap(plugView); // opaque: the panel keeps the touch
            assertEquals(List.of(), gameTouches);

            // Progress maps to alpha as a percentage: 40 gives 0.4.
            bar.setProgress(40);
            assertEquals(0.4f, content.getAlpha(), 0.01f);
            // A progress of 2 is raised to 10, which gives an alpha of 0.1.
            bar.setProgress(2); // never below 10 %
            assertEquals(10, bar.getProgress());
            assertEquals(0.1f, content.getAlpha(), 0.01f);
            tap(plugView);
            // The condition is never true, so this only waits 500 ms to let pending work on the
            // main looper run.
            await(500, () -> false);
            assertEquals(List.of(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP), gameTouches);

            // The cafe is live (the seed's streams): from the next opening the panel stays opaque.
            GlinkSdk.restart(GlinkSdk.getActivity(), true);
            // Requiring a fragment other than the captured one proves the panel was rebuilt, not
            // just reused.
            assertTrue(await(20000, () -> SdkBridge.getSdkFragment() != null && SdkBridge.getSdkFragment() != panel && bannerRows() > 0));
            assertEquals(View.INVISIBLE, SdkBridge.getSdkFragment().findViewById(R.id.transparent_seekbar).getVisibility());
        } finally {
            StartExample.stop(server);
        }
    }

    /** A tap beside the panel's content (the content is narrower than the window). */
    private static void tap(View view) {
        // Both events share one down time; the up event is stamped 50 ms after it.
        long now = SystemClock.uptimeMillis();
        // The point 300,300 lies outside the panel's content, which is narrower than the window.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 300, 300, 0));
    }
}
