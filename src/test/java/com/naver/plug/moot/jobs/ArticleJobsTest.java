/*
 * Exercises the lounge post page against a test server that is started fresh for each test, with
 * user 2 signed in. open navigates to a post and waits for its list. The tests then find adapter
 * rows by their text, tap views inside them, and check the server's stored maps for posts,
 * comments and reports through entry. Because these changes arrive asynchronously, each check
 * polls with await. MootJobs supplies the popup, confirm and pause steps used between taps.
 */
package com.naver.plug.moot.jobs;

import static com.naver.plug.moot.jobs.MootJobs.await;
import static com.naver.plug.moot.jobs.MootJobs.entry;
import static com.naver.plug.moot.jobs.MootJobs.page;
import static com.naver.plug.moot.jobs.MootJobs.row;
import static com.naver.plug.moot.jobs.MootJobs.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.comment.CommentInputFragment;
import com.naver.plug.cafe.ui.navigation.SdkNavigator;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;
import java.util.Map;

import replacement.server.ReplacementServer;

/** E3 reading a post; E4 comments, replies and the poll. */
@RunWith(RobolectricTestRunner.class)
public class ArticleJobsTest {

    /**
     * Each test gets its own server from setUp, and tearDown stops it.
     */
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = MootJobs.start();
        // User 2 is signed in, which is why the likes and voters lists are later expected to hold
        // 2L.
        MootJobs.signIn(server, 2);
    }

    @After
    public void tearDown() {
        MootJobs.stop(server);
    }

    /**
     * Opens the post and returns its list only once the adapter holds more than three rows, so
     * callers can look rows up at once.
     */
    private static ListView open(int postNo) throws InterruptedException {
        SdkNavigator.openArticle(postNo);
        await(() -> page("plug.sdk.child.article") != null);
        ListView list = page("plug.sdk.child.article").findViewById(android.R.id.list);
        // The lambda reads the adapter on every poll, because the list exists before its adapter
        // is set.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
        return list;
    }

    /** E3: every content type shows; translate, like, share, report; the author deletes. */
    @Test
    public void readPost() throws Exception {
        MootJobs.addRichPost(server);
        ListView list = open(200);
        await(() -> rows(list).contains("Look at this"));
        // Opening the post is reflected in the stored readCount.
        assertEquals(13L, entry(server, "posts", "postNo", 200).get("readCount"));
        // Poll choices read as the name, two spaces and the vote count.
        assertTrue(rows(list).toString(), rows(list).containsAll(List.of("All kinds", "Free talk", "Yes  0", "No  0", "Example site")));
        // Only rows whose view of that id is visible are counted.
        assertEquals(3, count(list, R.id.post_photo)); // photo, GIF, meme
        assertEquals(1, count(list, R.id.video_log));

        row(list, "All kinds").findViewById(R.id.translate).performClick();
        // A translated text comes back with the locale tag in front.
        await(() -> rows(list).contains("[en_US] Look at this"));

        row(list, "Free talk").findViewById(R.id.share).performClick();
        Intent chooser = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing starts a chooser, and the text of its inner intent is a link that ends with the
        // post path.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("/posts/200"));

        viewed(list, R.id.post_photo).performClick();
        await(() -> MootJobs.page("com.naver.glink.moot-media-viewer") != null);
        // The media viewer pages through all four media items in the post, starting at the first.
        assertTrue(MootJobs.shows(MootJobs.page("com.naver.glink.moot-media-viewer"), "1 / 4")); // photo, GIF, meme, video
        MootJobs.page("com.naver.glink.moot-media-viewer").findViewById(R.id.close).performClick();

        row(list, "Free talk").findViewById(R.id.more_actions).performClick();
        MootJobs.popup(R.id.contents_delete);
        MootJobs.confirm();
        // After the delete is confirmed, the post is gone from the server and its page has closed.
        await(() -> entry(server, "posts", "postNo", 200) == null && page("plug.sdk.child.article") == null);

        ListView other = open(1);
        await(() -> rows(other).contains("Welcome to the lounge"));
        row(other, "LoungeMaster").findViewById(R.id.like_count).performClick();
        // User 2 already liked post 1 in the seed, so the first tap removes the like.
        await(() -> ((List<?>) entry(server, "posts", "postNo", 1).get("likes")).isEmpty()); // 2 liked it in the seed
        MootJobs.pause(); // a second tap within half a second is taken for a double tap
        row(other, "LoungeMaster").findViewById(R.id.like_count).performClick();
        // The second tap, after the pause, likes again and stores 2L.
        await(() -> ((List<?>) entry(server, "posts", "postNo", 1).get("likes")).contains(2L));
        row(other, "Notice").findViewById(R.id.more_actions).performClick();
        MootJobs.popup(R.id.contents_report);
        MootJobs.confirm();
        // The report is stored under the post number as a string.
        await(() -> entry(server, "reports", "number", "1") != null);

        row(other, "LoungeMaster").findViewById(R.id.writer_nickname).performClick(); // the author's profile
        await(() -> page("plug.sdk.child.profile") != null);
        PlugFragment author = page("plug.sdk.child.profile");
        // The profile page shows the author's name and a post count of 1.
        await(() -> "LoungeMaster".contentEquals(((TextView) author.findViewById(R.id.header_nickname)).getText())
                && "1".contentEquals(((TextView) author.findViewById(R.id.article_count)).getText()));
    }

    /** E4: write, edit, reply, more replies, translate, report, delete a comment; vote in the poll. */
    @Test
    public void commentsAndPoll() throws Exception {
        // Adds 22 comments to post 2 with commentNo 11 to 32 and createdAt growing with n. Old 22
        // is therefore the newest, with commentNo 32.
        for (int n = 1; n <= 22; n++) {
            server.list("comments").add(new java.util.LinkedHashMap<>(Map.of("commentNo", 10L + n, "loungeNo", 11L, "boardNo", 114L,
                    "postNo", 2L, "text", "Old " + n, "authorNo", 1L, "createdAt", 1764637200000L + n, "depth", 1L)));
        }
        ListView list = open(2);
        await(() -> rows(list).contains("Old 22"));
        assertFalse(rows(list).contains("Warrior, of course.")); // the oldest page comes with "more"
        row(list, "Comments").findViewById(R.id.comments_more).performClick();
        await(() -> rows(list).contains("Warrior, of course."));

        page("plug.sdk.child.article").findViewById(R.id.comment_write).performClick();
        send("Mage rules");
        await(() -> rows(list).contains("Mage rules"));
        // This reference is kept, and the check after the edit reads the new text from this same
        // map.
        Map<String, Object> mine = entry(server, "comments", "text", "Mage rules");

        row(list, "Mage rules").findViewById(R.id.more_actions).performClick();
        MootJobs.popup(R.id.contents_edit);
        send("Mage rules!");
        await(() -> rows(list).contains("Mage rules!"));
        assertEquals("Mage rules!", mine.get("text"));

        row(list, "Old 22").findViewById(R.id.translate).performClick();
        await(() -> rows(list).contains("[en_US] Old 22"));
        row(list, "[en_US] Old 22").findViewById(R.id.more_actions).performClick();
        MootJobs.popup(R.id.contents_report);
        // The report is stored under number 32, the commentNo of Old 22.
        await(() -> entry(server, "reports", "number", "32") != null);

        MootJobs.find(row(list, "Class"), TextView.class, v -> "Mage  0".contentEquals(v.getText())).performClick();
        // The voted choice gains a check mark and one vote.
        await(() -> rows(list).contains("\u2713 Mage  1"));
        assertEquals(List.of(2L), subject(server, 2).get("voters"));

        row(list, "[en_US] Old 22").findViewById(R.id.reply).performClick();
        await(() -> page("plug.sdk.child.replies") != null);
        ListView replies = page("plug.sdk.child.replies").findViewById(android.R.id.list);
        await(() -> replies.getAdapter() != null && rows(replies).contains("Old 22"));
        // Opening the replies page also opens the comment input, so send can be used at once.
        await(() -> page(CommentInputFragment.class.getName()) != null);
        send("A reply");
        await(() -> rows(replies).contains("A reply"));
        // The reply's parent is 32, the comment replied to.
        assertEquals(32L, entry(server, "comments", "text", "A reply").get("parentNo"));

        row(replies, "A reply").findViewById(R.id.more_actions).performClick();
        MootJobs.popup(R.id.contents_delete);
        MootJobs.confirm();
        // A deleted comment stays stored and is only flagged.
        await(() -> Boolean.TRUE.equals(entry(server, "comments", "text", "A reply").get("userDeletion")));
    }

    /** The harmless mistake: a blank comment cannot be sent. */
    @Test
    public void blankCommentIsNotSent() throws Exception {
        open(2);
        page("plug.sdk.child.article").findViewById(R.id.comment_write).performClick();
        await(() -> page(CommentInputFragment.class.getName()) != null);
        PlugFragment input = page(CommentInputFragment.class.getName());
        ((EditText) input.findViewById(R.id.comment_edit)).setText("   ");
        // A text of spaces only keeps the save button disabled, so nothing reaches the server.
        assertFalse(input.findViewById(R.id.comment_save).isEnabled());
        assertNull(entry(server, "comments", "text", "   "));
    }

    /**
     * Fills the open input, saves it, and returns only after the input page has closed.
     */
    private static void send(String text) throws InterruptedException {
        await(() -> page(CommentInputFragment.class.getName()) != null);
        PlugFragment input = page(CommentInputFragment.class.getName());
        ((EditText) input.findViewById(R.id.comment_edit)).setText(text);
        input.findViewById(R.id.comment_save).performClick();
        await(() -> page(CommentInputFragment.class.getName()) == null);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> subject(ReplacementServer server, long subjectNo) {
        // The poll is the second item in post 2's contents. The subject whose number matches is
        // returned, and orElseThrow fails the test if there is none.
        Map<String, Object> poll = (Map<String, Object>) ((Map<String, Object>) ((List<?>) entry(server, "posts", "postNo", 2).get("contents")).get(1)).get("content");
        return (Map<String, Object>) ((List<?>) poll.get("subjects")).stream().map(s -> (Map<String, Object>) s)
                .filter(s -> ((Number) s.get("subjectNo")).longValue() == subjectNo).findFirst().orElseThrow();
    }

    private static int count(ListView list, int id) {
        int count = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter, so rows that are not on screen count too.
            android.view.View view = list.getAdapter().getView(i, null, list).findViewById(id);
            count += view != null && view.getVisibility() == android.view.View.VISIBLE ? 1 : 0;
        }
        return count;
    }

    /** The first view of that id in the rows the adapter makes. */
    private static android.view.View viewed(ListView list, int id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View view = list.getAdapter().getView(i, null, list).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        // Fails the test when no row built by the adapter has a view with that id.
        throw new AssertionError("no view " + id);
    }
}
