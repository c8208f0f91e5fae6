/*
 * Exercises the viewer chat of stream "501" against the replacement server that LiveJobTest starts
 * before each test. The first test signs in and checks the seeded history. It then sees a message
 * sent by a second ChattingController, writes through the comment editor and deletes its own
 * seeded message, checking the server's stored flags. The second test starts signed out, so
 * writing is refused with a toast. It then signs in on the same screen, writes twice through write
 * and likes the stream. After logging out and reopening, the messages and the like count must come
 * back from the server.
 */
package com.naver.plug.cafe.ui.streaming.jobs;

import static com.naver.glink.example.StartExample.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.login.LoginManager;
import com.naver.plug.cafe.ui.streaming.chatting.ChattingController;
import com.naver.plug.cafe.ui.streaming.viewer.StreamingViewerFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** D3: the chat of a live stream: history, messages of other clients, writing, deleting own messages, signing in while watching. */
public class ChatTest extends LiveJobTest {

    @Test
    public void historyNewMessagesWriteAndDelete() throws Exception {
        signIn();
        StreamingViewerFragment.showStreaming(GlinkSdk.getActivity(), "501");
        assertTrue(await(5000, () -> ViewerTest.playing() != null));
        ViewerTest.viewerView(R.id.streaming_chatting_toggle).performClick(); // opens the chat
        assertTrue(await(5000, () -> Screens.shows("Welcome to the raid!") && Screens.shows("Hello everyone")));

        ChattingController other = new ChattingController(GlinkSdk.getActivity(), "501", false); // another viewer's client
        other.connect();
        // The condition is true as soon as sendMessage returns, so the other client's message is
        // sent from inside the wait.
        assertTrue(await(3000, () -> { other.sendMessage("Nice pull!"); return true; }));
        assertTrue(await(3000, () -> Screens.shows("Nice pull!")));

        ViewerTest.viewerView(R.id.streaming_write_chat_message).performClick();
        assertTrue(await(3000, () -> Screens.find(R.id.comment_edit) != null));
        ((EditText) Screens.find(R.id.comment_edit)).setText("Let's go!");
        Screens.find(R.id.comment_save).performClick();
        assertTrue(await(3000, () -> Screens.shows("Let's go!")));
        // The second client is disconnected before the delete so that only this viewer remains.
        other.disconnect();

        // A row reads as author then text; because the author is the signed-in member, the detail
        // offers delete.
        assertTrue(Screens.clickRow("PlayerOne Hello everyone")); // own message: its detail offers delete
        assertTrue(await(3000, () -> Screens.find(R.id.chatting_message_detail_delete) != null));
        Screens.find(R.id.chatting_message_detail_delete).performClick();
        // Deletion sets a deleted flag on the stored message rather than removing it, so
        // message("m3") still finds it.
        assertTrue(await(3000, () -> Boolean.TRUE.equals(message("m3").get("deleted"))));
        assertTrue(await(3000, () -> !Screens.shows("Hello everyone")));
        // Only the chosen message is flagged; its neighbour in the seed keeps no deleted flag.
        assertFalse(Boolean.TRUE.equals(message("m2").get("deleted")));
        // Counts the entries of stream 501 that have no deleted flag, so flagged messages stay in
        // the list but drop out of the count.
        assertEquals(2, stored("streamingMessages").stream().filter(m -> "501".equals(m.get("streamingId")) && m.get("deleted") == null).count());
    }

    @Test
    public void signInWhileWatchingThenChatAndLike() throws Exception {
        // Signing out first means the viewer's realtime client is made anonymous.
        LoginManager.getInstance().logout(GlinkSdk.getActivity());
        StreamingViewerFragment.showStreaming(GlinkSdk.getActivity(), "501");
        assertTrue(await(5000, () -> ViewerTest.playing() != null));
        ViewerTest.viewerView(R.id.streaming_chatting_toggle).performClick();
        assertTrue(await(5000, () -> Screens.shows("Welcome to the raid!")));
        ViewerTest.viewerView(R.id.streaming_write_chat_message).performClick();
        assertEquals("Sign in first.", ShadowToast.getTextOfLatestToast());

        // signIn logs out and in again; the chat must follow the new member without the screen
        // being reopened.
        signIn(); // on the stream's screen, whose realtime client was made anonymous
        write("Let's go!");
        write("Bring potions");
        assertTrue(await(3000, () -> Screens.shows("Let's go!") && Screens.shows("Bring potions")));
        ViewerTest.viewerView(R.id.streaming_like).performClick();
        // Waits for the like count to reach 1.
        assertTrue(await(3000, () -> ViewerTest.text(R.id.streaming_like_count).equals("1")));

        LoginManager.getInstance().logout(GlinkSdk.getActivity());
        // The screen is reopened while signed out, so the like count of 1 and both messages can
        // only come from the server.
        StreamingViewerFragment.showStreaming(GlinkSdk.getActivity(), "501"); // opened anew: all from the server
        assertTrue(await(5000, () -> ViewerTest.playing() != null && ViewerTest.text(R.id.streaming_like_count).equals("1")));
        ViewerTest.viewerView(R.id.streaming_chatting_toggle).performClick();
        assertTrue(await(5000, () -> Screens.shows("Let's go!") && Screens.shows("Bring potions")));
        // Resetting the toasts means the assertion below reads the toast of this click and not the
        // earlier "Sign in first.".
        ShadowToast.reset();
        ViewerTest.viewerView(R.id.streaming_write_chat_message).performClick();
        assertEquals("Sign in first.", ShadowToast.getTextOfLatestToast());
    }

    private static void write(String text) throws Exception {
        // Advances the main looper by one second before the next tap.
        later(1); // past the double-tap guard
        // Until the editor appears, each poll clicks the write button again; the trailing false
        // keeps that branch from ending the wait.
        assertTrue(await(5000, () -> Screens.find(R.id.comment_edit) != null // once the snapshot read after sign-in lets this member chat
                || ViewerTest.viewerView(R.id.streaming_write_chat_message).performClick() && false));
        ((EditText) Screens.find(R.id.comment_edit)).setText(text);
        Screens.find(R.id.comment_save).performClick();
    }

    /**
     * Returns the first stored message with that id, or null when none matches.
     */
    private Map<String, Object> message(String id) {
        return stored("streamingMessages").stream().filter(m -> id.equals(m.get("streamingMessageId"))).findFirst().orElse(null);
    }
}
