/*
 * Opens the streaming viewer for seeded streams and videos and checks what it plays through the
 * URI on the VideoView's shadow. The tests also use its controls, found by id in the viewer
 * fragment's view. Server entries are changed through stream(...), and later(...) moves time
 * forward so the viewer's polling picks up the changes. The static helpers are null-safe while no
 * viewer is open, so ReportTest also uses them.
 */
package com.naver.plug.cafe.ui.streaming.jobs;

import static com.naver.glink.example.StartExample.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.streaming.viewer.StreamingViewerFragment;

import org.junit.Test;

/** D2: watching a live stream and a recorded video. */
public class ViewerTest extends LiveJobTest {

    @Test
    public void liveStreamPlaysPollsAndEnds() throws Exception {
        signIn();
        StreamingViewerFragment.showStreaming(GlinkSdk.getActivity(), "501");
        // A non-null URI means the player has been given a source.
        assertTrue(await(5000, () -> playing() != null && Screens.shows("Raid night with the guild")));
        // A live stream starts at the 720 rendition served from the test server's base URL.
        assertEquals(server.getBaseUrl() + "/streaming/live/501/720.m3u8", playing());

        stream("501").put("title", "Raid night: the last boss");
        later(30); // the first poll counts this viewer and brings the new title
        assertTrue(await(5000, () -> text(R.id.streaming_title).equals("Raid night: the last boss"))); // in the controls, hidden after 3 s
        assertEquals(26L, stream("501").get("viewCount"));

        viewerView(R.id.streaming_like).performClick(); // a like goes to every viewer over the realtime channel
        // The failure message shows the count that was actually displayed.
        assertTrue(text(R.id.streaming_like_count), await(3000, () -> text(R.id.streaming_like_count).equals("1")));

        // Changing the stored status and advancing time lets the next poll see that the stream has
        // ended.
        stream("501").put("status", 2);
        later(30);
        assertTrue(await(5000, () -> Screens.shows("The broadcast has ended.")));
    }

    @Test
    public void videoPlaysLikesChangesResolutionAndIsDeleted() throws Exception {
        signIn();
        StreamingViewerFragment.showVideo(GlinkSdk.getActivity(), "402"); // PlayerOne's own video
        assertTrue(await(5000, () -> playing() != null && Screens.shows("First clear replay")));
        // Recorded videos are served from a separate path, also at 720 by default.
        assertEquals(server.getBaseUrl() + "/streaming/videos/402/720.m3u8", playing());

        viewerView(R.id.streaming_video_like).performClick();
        // The like is stored as the user id in the video's likes list.
        assertTrue(await(3000, () -> ((java.util.List<?>) stream("402").get("likes")).contains("player01")));
        assertTrue(text(R.id.video_like_count), await(3000, () -> text(R.id.video_like_count).equals("1")));

        viewerView(R.id.streaming_more).performClick();
        // The row text carries the current resolution, here 720p.
        assertTrue(await(3000, () -> Screens.clickRow("Resolution / 720p")));
        assertTrue(await(3000, () -> Screens.clickRow("360p")));
        // Picking 360p swaps the URI to the 360 rendition.
        assertEquals(server.getBaseUrl() + "/streaming/videos/402/360.m3u8", playing());

        later(1); // past the double-tap guard
        viewerView(R.id.streaming_more).performClick();
        assertTrue(await(3000, () -> Screens.clickRow("Share URL")));
        Intent chooser = shadowOf(GlinkSdk.getActivity()).getNextStartedActivity();
        // Sharing starts a chooser. The actual share intent rides in EXTRA_INTENT, and its text is
        // the public link for the video.
        assertEquals(server.getBaseUrl() + "/live/402", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        viewerView(R.id.streaming_minimize).performClick(); // the mini window lets the game be played
        int flags = viewer().getDialog().getWindow().getAttributes().flags;
        // After minimizing, the dialog window no longer takes focus, so input goes to the activity
        // behind it.
        assertTrue((flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);

        later(1);
        viewerView(R.id.streaming_more).performClick();
        assertTrue(await(3000, () -> Screens.clickRow("Delete")));
        assertTrue(await(5000, () -> viewer() == null));
        // Deleting closes the viewer and leaves the entry stored with status 5 rather than
        // removing it.
        assertEquals(5L, ((Number) stream("402").get("status")).longValue());
    }

    @Test
    public void pollingShowsABlockedStreamAndAVideoStillEncoding() throws Exception {
        // No user is signed in for this test.
        StreamingViewerFragment.showStreaming(GlinkSdk.getActivity(), "502");
        assertTrue(await(5000, () -> playing() != null));
        // The stored status is changed to a value that the viewer shows as blocked at the next
        // poll.
        stream("502").put("status", 10002);
        later(30);
        assertTrue(await(5000, () -> Screens.shows("This broadcast was blocked.")));

        // The flag is cleared before the video is opened, so the viewer shows the message and sets
        // no URI.
        stream("401").put("encoded", false);
        StreamingViewerFragment.showVideo(GlinkSdk.getActivity(), "401");
        assertTrue(await(5000, () -> Screens.shows("The video is being encoded. Try again later.")));
        assertEquals(null, playing());
    }

    static StreamingViewerFragment viewer() {
        return (StreamingViewerFragment) GlinkSdk.getActivity().getFragmentManager().findFragmentByTag("streaming-viewer-fragment");
    }

    static View viewerView(int id) {
        // Returns null both when no viewer is open and when its view is not yet created, so await
        // lambdas can poll safely.
        return viewer() == null || viewer().getView() == null ? null : viewer().getView().findViewById(id);
    }

    static String text(int id) {
        // Assumes the viewer is open and the id names a TextView in its view.
        return String.valueOf(((android.widget.TextView) viewerView(id)).getText());
    }

    /** The URI the viewer's video view plays. */
    static String playing() {
        View video = viewerView(R.id.video_view);
        // Reads the URI string that the Robolectric shadow recorded for the VideoView.
        return video == null ? null : shadowOf((VideoView) video).getVideoURIString();
    }
}
