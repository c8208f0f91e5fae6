/*
 * Drives comment writing, editing, deleting, replies and paging through the SDK's own screens,
 * then checks the replacement server's "cafeComments" entries to see what was stored. Each test
 * starts the "cafe" example and signs in as the seeded member player02. After each action a test
 * waits for the list on screen to change before asserting. Extra comments are put straight into
 * the server's list by add, and popup menu choices are made through menu.
 */
package com.naver.plug.cafe.jobs;

import static com.naver.plug.cafe.jobs.ArticleJobsTest.comment;
import static com.naver.plug.cafe.jobs.ArticleJobsTest.open;
import static com.naver.plug.cafe.jobs.BoardSteps.await;
import static com.naver.plug.cafe.jobs.BoardSteps.entry;
import static com.naver.plug.cafe.jobs.BoardSteps.list;
import static com.naver.plug.cafe.jobs.BoardSteps.position;
import static com.naver.plug.cafe.jobs.BoardSteps.row;
import static com.naver.plug.cafe.jobs.BoardSteps.shows;
import static com.naver.plug.cafe.jobs.BoardSteps.tap;
import static com.naver.plug.cafe.jobs.BoardSteps.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.example.StartExample;
import com.naver.plug.cafe.api.analytics.CommentRequests.CommentList.Comment2;
import com.naver.plug.cafe.login.LoginManager;
import com.naver.plug.cafe.ui.article.ArticleFragment;
import com.naver.plug.cafe.ui.comment.CommentInputFragment;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragment;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import replacement.server.ReplacementServer;

/** B7: comments written, edited, deleted; replies; more comments and more replies. */
@RunWith(RobolectricTestRunner.class)
public class CommentJobsTest {

    /**
     * Set in start before each test, closed in stop, and read by entry and add.
     */
    private ReplacementServer server;

    @Before
    public void start() throws Exception {
        server = BoardSteps.start();
        // The member id joins the sign-in token to player02, so new comments are stored under that
        // memberId.
        BoardSteps.signIn(server, "player02");
    }

    @After
    public void stop() {
        StartExample.stop(server);
    }

    /** Types into the open comment input and saves. */
    private static void send(String text) throws InterruptedException {
        // Waits for the input screen and its edit field both, since the screen can be on top
        // before its field is found.
        await(() -> top() instanceof CommentInputFragment && top().findViewById(R.id.comment_edit) != null);
        EditText input = (EditText) top().findViewById(R.id.comment_edit);
        input.setText(text);
        top().findViewById(R.id.comment_save).performClick();
        // Lets the save run and keeps the next click more than half a second away, so it is not
        // dropped.
        BoardSteps.idle();
    }

    @Test
    public void writeEditAndDeleteAComment() throws Exception {
        PlugFragment page = open(105, "Looking for a guild");
        page.findViewById(R.id.comment_write).performClick();
        send("Join us, we raid on Fridays.");
        ListView list = list(page);
        // Only waiting here, with no pull to refresh, checks that the list updates by itself after
        // saving.
        await(() -> position(list, comment("Join us, we raid on Fridays.")) >= 0); // no manual refresh
        // The same map is read again after the edit and the delete, so those checks rely on the
        // server changing this entry in place.
        Map<String, Object> stored = entry(server, "cafeComments", "contents", "Join us, we raid on Fridays.");
        assertEquals("player02", stored.get("memberId"));

        // Choosing edit must reopen the input filled with the old text, which the next wait
        // checks.
        menu(row(list, comment("Join us, we raid on Fridays.")), R.id.contents_edit);
        await(() -> top() instanceof CommentInputFragment
                && "Join us, we raid on Fridays.".equals(((EditText) top().findViewById(R.id.comment_edit)).getText().toString()));
        send("Join us, we raid on Saturdays.");
        await(() -> position(list, comment("Join us, we raid on Saturdays.")) >= 0);
        assertEquals("Join us, we raid on Saturdays.", stored.get("contents"));

        menu(row(list, comment("Join us, we raid on Saturdays.")), R.id.contents_delete);
        // Confirms the delete dialog.
        tap("OK");
        await(() -> position(list, comment("Join us, we raid on Saturdays.")) < 0);
        // A delete marks the entry as deleted rather than removing it from the list.
        assertEquals(true, stored.get("deleted"));
    }

    /** The mistake the input checks for: a blank comment cannot be saved, an empty one is not sent. */
    @Test
    public void emptyCommentIsNotSent() throws Exception {
        PlugFragment page = open(105, "Looking for a guild");
        // The count taken before writing proves later that nothing was added.
        int stored = server.list("cafeComments").size();
        page.findViewById(R.id.comment_write).performClick();
        await(() -> top() instanceof CommentInputFragment && top().findViewById(R.id.comment_edit) != null);
        ((EditText) top().findViewById(R.id.comment_edit)).setText("   ");
        // Three spaces count as blank, so save is disabled.
        assertFalse(top().findViewById(R.id.comment_save).isEnabled());
        // Clicks save with empty text anyway; the input must stay on top and the count unchanged.
        send("");
        assertTrue(top() instanceof CommentInputFragment);
        assertEquals(stored, server.list("cafeComments").size());
    }

    /** A reply written (or deleted) in the replies screen shows under its parent there, on the server and back on the article. */
    @Test
    public void replyAppearsUnderItsParent() throws Exception {
        PlugFragment page = open(106, "Dragon boss guide");
        row(list(page), comment("Great guide!")).findViewById(R.id.reply).performClick();
        send("Agreed, thanks.");
        // Replying opens a second ArticleFragment, the replies view, on top of the article.
        await(() -> top() instanceof ArticleFragment && top() != page);
        ListView replies = list(top());
        await(() -> position(replies, comment("Agreed, thanks.")) > position(replies, comment("Thanks!")));
        assertEquals(0, position(replies, comment("Great guide!")));
        // parentCommentNo 1 ties the reply to "Great guide!", the comment it answers.
        assertEquals(1L, ((Number) entry(server, "cafeComments", "contents", "Agreed, thanks.").get("parentCommentNo")).longValue());

        // The reply is stored as "@player01 Welcome!" with a mentions map, yet its parent is still
        // comment 1, not the reply it answers.
        row(replies, comment("Thanks!")).findViewById(R.id.reply).performClick(); // a reply to a reply names its writer
        send("Welcome!");
        await(() -> position(replies, comment("Welcome!")) > position(replies, comment("Agreed, thanks.")));
        Map<String, Object> mention = entry(server, "cafeComments", "contents", "@player01 Welcome!");
        assertEquals(Map.of("player01", "PlayerOne"), mention.get("mentions"));
        assertEquals(1L, ((Number) mention.get("parentCommentNo")).longValue());

        menu(row(replies, comment("Agreed, thanks.")), R.id.contents_delete); // deleted in the replies view
        tap("OK");
        await(() -> position(replies, comment("Agreed, thanks.")) < 0);

        top().findViewById(R.id.back).performClick();
        // Back on the article: "Thanks!" at parent+1 and "Welcome!" at parent+2 shows that the
        // deleted reply is gone there too.
        await(() -> top() == page && position(list(page), comment("Welcome!")) == position(list(page), comment("Great guide!")) + 2);
        assertTrue(position(list(page), comment("Agreed, thanks.")) < 0);
    }

    /** Signed out, a reply asks for sign-in; the action then goes on in the replies view, which keeps its replies. */
    @Test
    public void signInFromTheRepliesView() throws Exception {
        // Signed out, the reply button asks for sign-in first; the "OK" tap accepts that prompt.
        LoginManager.getInstance().logout(GlinkSdk.getContext());
        PlugFragment page = open(106, "Dragon boss guide");
        row(list(page), comment("Great guide!")).findViewById(R.id.reply).performClick();
        tap("OK");
        // A null member id leaves the new account unjoined, so the join message is expected.
        BoardSteps.completeSignIn(server, null);
        await(() -> shows(top(), "Join the cafe to write comments.")); // the new account is no member
        List<String> tags = PlugFragmentManager.getInstance().getTags();
        // The join message is on top, so the replies view is the screen second from last.
        ListView replies = list(PlugFragmentManager.getInstance().findFragment(tags.get(tags.size() - 2)));
        assertEquals(0, position(replies, comment("Great guide!")));
        assertTrue(position(replies, comment("Thanks!")) > 0);
    }

    /** A deleted comment that has replies stays, as deleted, above them. */
    @Test
    public void deletedCommentKeepsItsReplies() throws Exception {
        // Giving gm01 player02's token makes the signed-in user act as gm01.
        entry(server, "members", "memberId", "gm01").put("token", entry(server, "members", "memberId", "player02").get("token"));
        PlugFragment page = open(106, "Dragon boss guide");
        menu(row(list(page), comment("Great guide!")), R.id.contents_delete);
        tap("OK");
        await(() -> position(list(page), comment("Great guide!")) < 0 && shows(page, "Deleted comment."));
        assertTrue(position(list(page), comment("Thanks!")) > 0);
        // commentNo 1 is the parent the seeded replies point to; it is flagged deleted yet still
        // shown above them.
        assertEquals(true, entry(server, "cafeComments", "commentNo", 1).get("deleted"));
    }

    /**
     * The paging rules: 25 comments show the newest 20, "more" adds the older five; 45 replies open
     * on their last page, which is short and so joins the page before it, then "more" adds the first.
     */
    @Test
    public void moreCommentsAndMoreReplies() throws Exception {
        // Adds commentNo 101 to 125 as top-level comments (parent 0) on article 105.
        for (int i = 1; i <= 25; i++) {
            add(100 + i, 105, 0, "Comment " + i);
        }
        for (int i = 1; i <= 45; i++) {
            // Adds commentNo 201 to 245 as replies to comment 3 on article 106.
            add(200 + i, 106, 3, "Reply " + i);
        }
        PlugFragment page = open(105, "Looking for a guild");
        ListView list = list(page);
        await(() -> position(list, comment("Comment 25")) >= 0);
        // With 25 comments, the newest 20 show: 6 to 25, so 5 is missing.
        assertTrue(position(list, comment("Comment 6")) >= 0 && position(list, comment("Comment 5")) < 0);
        tap("View 5 more comments");
        await(() -> position(list, comment("Comment 1")) >= 0);
        assertTrue(position(list, comment("Comment 1")) < position(list, comment("Comment 6")));

        PlugFragment article = open(106, "Dragon boss guide");
        ListView grouped = list(article);
        row(grouped, comment("Reply 3")); // three replies shown under their parent
        // The article shows three replies right under their parent, so the label counts 45 - 3 =
        // 42 more.
        assertEquals(position(grouped, comment("Which level do I need?")) + 3, position(grouped, comment("Reply 3")));
        assertTrue(position(grouped, comment("Reply 4")) < 0);
        row(grouped, comment("Which level do I need?"));
        tap("View 42 more replies");
        await(() -> top() instanceof ArticleFragment && top() != article && position(list(top()), comment("Reply 45")) > 0);
        ListView replies = list(top());
        // In pages of 20, the replies split 1–20, 21–40, 41–45; the short last page joins 21–40,
        // so 21 to 45 show and 20 does not.
        assertTrue(position(replies, comment("Reply 21")) > 0 && position(replies, comment("Reply 20")) < 0);
        tap("View 20 more comments");
        await(() -> position(replies, comment("Reply 1")) > 0);
        // After loading the first page, all 45 replies must sit in order, one right after another.
        for (int i = 1; i < 45; i++) {
            assertEquals(position(replies, comment("Reply " + i)) + 1, position(replies, comment("Reply " + (i + 1))));
        }
    }

    /**
     * Puts a comment by gm01 into the server's list; regTime grows with no, so a higher number is
     * newer.
     */
    private void add(int no, int articleId, int parent, String text) {
        Map<String, Object> comment = new LinkedHashMap<>(Map.of("commentNo", no, "articleId", articleId, "parentCommentNo", parent,
                "memberId", "gm01", "contents", text, "regTime", 1765200000000L + no));
        server.list("cafeComments").add(comment);
    }

    /**
     * Opens the row's overflow menu, then calls the latest popup's click listener with the item of
     * that id, since Robolectric shows no menu to tap; idle lets the action run.
     */
    private static void menu(android.view.View row, int itemId) throws InterruptedException {
        row.findViewById(R.id.more_actions).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        BoardSteps.idle();
    }
}
