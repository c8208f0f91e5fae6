/*
 * Walks the report flow from inside the viewer for stream 501, once from the more menu and once
 * from a chat message's detail. The check is made on the record the server stores under
 * "streamingReports". The record is awaited, because it appears only after the submission
 * completes.
 */
package com.naver.plug.cafe.ui.streaming.jobs;

import static com.naver.glink.example.StartExample.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.streaming.viewer.StreamingViewerFragment;

import org.junit.Test;

import java.util.Map;

/** D4: reporting a stream and a chat message; a reason is required for "Other" and cut to 20 characters. */
public class ReportTest extends LiveJobTest {

    @Test
    public void reportStreamWithReason() throws Exception {
        signIn();
        StreamingViewerFragment.showStreaming(GlinkSdk.getActivity(), "501");
        // A set video URI shows that the viewer has loaded, so its controls can be found through
        // viewerView.
        assertTrue(await(5000, () -> ViewerTest.playing() != null));
        ViewerTest.viewerView(R.id.streaming_more).performClick();
        // The report row sits in a menu list, so clickRow is retried until that menu has been
        // built.
        assertTrue(await(3000, () -> Screens.clickRow("Report")));
        assertTrue(await(3000, () -> Screens.click("Other (tell us why)")));
        assertFalse(Screens.find(R.id.report).isEnabled()); // this type needs a reason
        EditText reason = (EditText) Screens.find(R.id.report_reason);
        reason.setText("Shows another game all the time"); // 31 characters: the field keeps 20
        // Any non-empty reason enables the button again.
        assertTrue(Screens.find(R.id.report).isEnabled());
        Screens.find(R.id.report).performClick();
        // The submission is not synchronous, so the test waits until the server has stored a
        // report before reading it.
        assertTrue(await(3000, () -> !stored("streamingReports").isEmpty()));
        Map<String, Object> report = stored("streamingReports").get(0);
        assertEquals("501", report.get("streamingId"));
        // The "Other" choice is stored as the type ETC.
        assertEquals("ETC", report.get("reportType"));
        // This is the first 20 characters of the 31 typed, so the stored reason was already cut
        // when it was sent.
        assertEquals("Shows another game a", report.get("reportReason"));
    }

    @Test
    public void reportMessage() throws Exception {
        signIn();
        StreamingViewerFragment.showStreaming(GlinkSdk.getActivity(), "501");
        assertTrue(await(5000, () -> ViewerTest.playing() != null));
        ViewerTest.viewerView(R.id.streaming_chatting_toggle).performClick(); // opens the chat
        // The row matches only a TextView whose whole text is exactly this string.
        assertTrue(await(5000, () -> Screens.clickRow("PlayerTwo Good luck!"))); // PlayerTwo's message: its detail offers report
        assertTrue(await(3000, () -> Screens.find(R.id.chatting_message_detail_report) != null));
        Screens.find(R.id.chatting_message_detail_report).performClick();
        // The detail shows the writer's nickname together with a masked id.
        assertTrue(await(3000, () -> Screens.shows("Abusive language") && Screens.shows("Writer: PlayerTwo(pla*****)")));
        assertTrue(Screens.click("Abusive language"));
        Screens.find(R.id.report).performClick();
        assertTrue(await(3000, () -> !stored("streamingReports").isEmpty()));
        // The report points at the message's id on the server, not at the stream.
        assertEquals("m2", stored("streamingReports").get(0).get("streamingMessageId"));
        assertEquals("ABUSE", stored("streamingReports").get(0).get("reportType"));
    }
}
