/*
 * Drives article-screen flows through the SDK's UI against the server seeded by BoardSteps.start.
 * It covers reading article 106 with its image, like count and threaded comments; the media rows
 * of article 101; liking and unliking after sign-in; article and comment translation; share and
 * report; and the writer editing and deleting article 105. Each test gets a fresh server in
 * @Before, and StartExample.stop tears it down in @After. Steps act through taps, clicks and
 * popup-menu listeners, then poll with await until the screen or the server's stored lists show
 * the expected state.
 */
package com.naver.plug.cafe.jobs;

import static com.naver.plug.cafe.jobs.BoardSteps.await;
import static com.naver.plug.cafe.jobs.BoardSteps.entry;
import static com.naver.plug.cafe.jobs.BoardSteps.list;
import static com.naver.plug.cafe.jobs.BoardSteps.shows;
import static com.naver.plug.cafe.jobs.BoardSteps.tap;
import static com.naver.plug.cafe.jobs.BoardSteps.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.login.LoginPreferences;
import com.naver.glink.example.StartExample;
import com.naver.plug.cafe.api.analytics.CommentRequests;
import com.naver.plug.cafe.ui.article.ArticleFragment;
import com.naver.plug.cafe.ui.articles.ArticleAdapter;
import com.naver.plug.cafe.ui.articles.ArticleListFragment;
import com.naver.plug.cafe.ui.navigation.TabItem;
import com.naver.plug.cafe.ui.navigation.SdkNavigator;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragment;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.write.model.ImageAttachment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import replacement.server.ReplacementServer;

/** B5 reading an article, B6 like and unlike, B8 translation, B9 the article's menu and share. */
@RunWith(RobolectricTestRunner.class)
public class ArticleJobsTest {

    /**
     * The current test's seeded server; entry lookups and the like helper read its stored lists.
     */
    private ReplacementServer server;

    @Before
    public void start() throws Exception {
        server = BoardSteps.start();
    }

    @After
    public void stop() {
        StartExample.stop(server);
    }

    /**
     * Opens the article by id rather than by tapping, then waits until the top fragment is an
     * ArticleFragment showing the given text, so the caller gets a page whose content has loaded.
     */
    static PlugFragment open(int articleId, String text) throws InterruptedException {
        SdkNavigator.openArticle(articleId);
        await(() -> top() instanceof ArticleFragment && shows(top(), text));
        return top();
    }

    /** Scrolls the list to the first row that holds a view of that id and gives the view. */
    static View reveal(ListView list, int id) throws InterruptedException {
        // A one-element array lets the await lambda store the view it finds, since a lambda may
        // only capture effectively final locals.
        View[] found = new View[1];
        for (int i = 0; i < list.getCount() && found[0] == null; i++) {
            int position = i;
            // A ListView only has child views for rows on screen, so each position is selected and
            // the looper is run for up to 200 ms before the children are searched; the loop stops
            // at the first hit.
            list.setSelection(position);
            StartExample.await(200, () -> (found[0] = shown(list, id)) != null);
        }
        // Fails the test when no position in the whole list brings a visible view with that id on
        // screen.
        assertNotNull(found[0]);
        return found[0];
    }

    private static View shown(ListView list, int id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            // Only a view that is actually shown counts, not one that exists in a row but is
            // hidden.
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void readsContentsLikesAndComments() throws Exception {
        PlugFragment page = open(106, "Dragon boss guide");
        assertTrue(shows(page, "Free board"));
        assertTrue(shows(page, "The dragon guards the north cave. Bring fire resistance; the dragon breathes fire twice."));
        ListView list = list(page);
        boolean image = false;
        for (int i = 0; i < list.getCount(); i++) {
            // The |= keeps the flag set once any adapter item is an ImageAttachment.
            image |= list.getItemAtPosition(i) instanceof ImageAttachment;
        }
        assertTrue(image);
        TextView likes = (TextView) reveal(list, R.id.like_count);
        // The like counter is filled in after the page text appears, so its value is polled rather
        // than read once.
        await(() -> "1".equals(likes.getText().toString()));
        assertTrue(shows(page, "PlayerOne"));
        BoardSteps.row(list, comment("Great guide!"));
        BoardSteps.row(list, comment("Thanks!")); // its reply, grouped under it
        // The reply must sit directly below its parent comment, at the parent's position plus one.
        assertEquals(BoardSteps.position(list, comment("Great guide!")) + 1, BoardSteps.position(list, comment("Thanks!")));
        BoardSteps.row(list, comment("Which level do I need?"));
        // readCount is read from the server's stored entry as a Number and widened to long, so the
        // check holds whichever numeric type the server stored.
        assertEquals(9L, ((Number) entry(server, "boardArticles", "articleId", 106).get("readCount")).longValue());

        // Scrolls back to the top so the row with the board's name is on screen before it is
        // tapped.
        list.setSelection(0);
        tap("Free board"); // the board of the article
        await(() -> top() instanceof ArticleListFragment && shows(top(), "Looking for a guild"));
    }

    @Test
    public void showsImagesGifsAndVideos() throws Exception {
        PlugFragment page = open(101, "Patch notes 1.2");
        ListView list = list(page);
        assertTrue(reveal(list, R.id.gif_play).isShown());
        assertTrue(reveal(list, R.id.video_log).isShown());
        reveal(list, R.id.image_view).performClick();
        // The image click either pushes a viewer fragment or starts an activity, and both are
        // accepted; a pushed viewer is removed before teardown.
        await(() -> top() != page || Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
        if (top() != page) {
            PlugFragmentManager.getInstance().remove(top()); // the viewer
        }
    }

    @Test
    public void likeThenUnlike() throws Exception {
        PlugFragment page = open(106, "Dragon boss guide");
        TextView likes = (TextView) reveal(list(page), R.id.like_count);
        await(() -> "1".equals(likes.getText().toString()));
        likes.performClick(); // signed out: the login gate, then the right to like
        tap("OK");
        BoardSteps.completeSignIn(server, null);
        tap("Join the cafe to like articles.");
        tap("OK");
        // Copies the token the SDK now holds into the server's player02 member entry, so requests
        // carrying that token count as that member.
        BoardSteps.entry(server, "members", "memberId", "player02").put("token", LoginPreferences.getToken(GlinkSdk.getContext()));
        // The refresh and idle let the page reload after sign-in before the like is clicked again.
        BoardSteps.pullToRefresh(page);
        BoardSteps.idle();

        likes.performClick();
        await(() -> "2".equals(likes.getText().toString()));
        assertNotNull(like("player02"));
        // Runs pending main-looper work before the second click, so the unlike starts from the
        // settled liked state.
        BoardSteps.idle();
        likes.performClick();
        await(() -> "1".equals(likes.getText().toString()));
        assertNull(like("player02"));
    }

    private Object like(String memberId) {
        // Locks the same list object that the stream reads. Entries are matched by their toString
        // text, so both the articleId=106 piece and the member id must appear.
        synchronized (server.list("articleLikes")) {
            return server.list("articleLikes").stream().filter(l -> l.toString().contains("articleId=106") && l.toString().contains(memberId))
                    .findFirst().orElse(null);
        }
    }

    @Test
    public void translatesArticleAndComment() throws Exception {
        PlugFragment page = open(106, "Dragon boss guide");
        page.findViewById(R.id.translate).performClick();
        // Translation shows both the title and the body with an "(en) " prefix.
        await(() -> shows(page, "(en) Dragon boss guide") && shows(page, "(en) The dragon guards the north cave. Bring fire resistance; the dragon breathes fire twice."));
        BoardSteps.idle();
        // A second tap on the same translate control brings the original text back.
        page.findViewById(R.id.translate).performClick();
        await(() -> shows(page, "Dragon boss guide"));

        View row = BoardSteps.row(list(page), comment("Which level do I need?"));
        row.findViewById(R.id.translate).performClick();
        await(() -> shows(page, "(en) Which level do I need?") && shows(page, "View original"));
        BoardSteps.idle();
        // The row is looked up again rather than reused, and its translate control is tapped a
        // second time to undo the comment translation.
        BoardSteps.row(list(page), comment("Which level do I need?")).findViewById(R.id.translate).performClick();
        await(() -> !shows(page, "(en) Which level do I need?") && shows(page, "Which level do I need?"));
    }

    @Test
    public void sharesAndReportsAnotherMembersArticle() throws Exception {
        BoardSteps.signIn(server, "player02");
        PlugFragment page = open(106, "Dragon boss guide");
        page.findViewById(R.id.share).performClick();
        // Share starts a chooser; its EXTRA_INTENT carries the ACTION_SEND intent whose text is
        // the article link.
        Intent chooser = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://cafe.example/examplegame/106", send.getStringExtra(Intent.EXTRA_TEXT));

        PopupMenu menu = menu(page);
        // Signed in as player02, who is not this article's writer, the menu hides delete and shows
        // report.
        assertTrue(!menu.getMenu().findItem(R.id.contents_delete).isVisible() && menu.getMenu().findItem(R.id.contents_report).isVisible());
        choose(menu, R.id.contents_report);
        tap("OK");
        await(() -> entry(server, "articleReports", "articleId", 106) != null);
        assertEquals("player02", entry(server, "articleReports", "articleId", 106).get("memberId"));
        // Waits for any toast as confirmation; its text is not checked.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void writerEditsThenDeletesOwnArticle() throws Exception {
        BoardSteps.signIn(server, "player02");
        PlugFragment board = BoardSteps.tab(TabItem.TabType.NOTICE);
        tap("All");
        BoardSteps.row(list(board), item -> item instanceof ArticleAdapter.ArticleItem && ((ArticleAdapter.ArticleItem) item).article.articleId == 105);
        tap("Looking for a guild");
        await(() -> top() instanceof ArticleFragment && shows(top(), "Level 40 mage, plays evenings."));
        PlugFragment page = top();
        choose(menu(page), R.id.contents_edit);
        // Edit opens the write screen as a child tagged plug.sdk.child.write; closing it must
        // return to the same page instance.
        await(() -> PlugFragmentManager.getInstance().getTags().contains("plug.sdk.child.write"));
        SdkNavigator.closeLastChildTab();
        await(() -> top() == page);

        choose(menu(page), R.id.contents_delete);
        tap("OK");
        // Deletion is checked in server state: a deletedArticles entry appears, and the
        // boardArticles entry for 105 is gone.
        await(() -> entry(server, "deletedArticles", "articleId", 105) != null);
        assertNull(entry(server, "boardArticles", "articleId", 105));
        await(() -> top() == board);
        // A position below zero means no row matches, so the board's list no longer holds article
        // 105.
        assertTrue(BoardSteps.position(list(board), item -> item instanceof ArticleAdapter.ArticleItem
                && ((ArticleAdapter.ArticleItem) item).article.articleId == 105) < 0);
    }

    static java.util.function.Predicate<Object> comment(String text) {
        // Matches comment items by exact plain contents; BoardSteps.row and BoardSteps.position
        // use it to find or order comments.
        return item -> item instanceof CommentRequests.CommentList.Comment2 && ((CommentRequests.CommentList.Comment2) item).getPlainContents().equals(text);
    }

    private static PopupMenu menu(PlugFragment page) throws InterruptedException {
        // Idles first so the more_actions button is in place; ShadowPopupMenu keeps the most
        // recently shown popup, which is returned.
        BoardSteps.idle();
        page.findViewById(R.id.more_actions).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static void choose(PopupMenu menu, int itemId) throws InterruptedException {
        // Calls the menu's click listener directly instead of tapping the popup, then idles so the
        // chosen action's work runs.
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        BoardSteps.idle();
    }
}
