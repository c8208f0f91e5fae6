/*
 * Covers board screens reached from the NOTICE tab against the server seeded by BoardSteps: paging
 * the All list and opening an article, the board menu dialog and its recent section, the popular
 * list's order, and a hidden notice. Each test starts a fresh server and stops it in @After. The
 * private helpers read the ListView's adapter items rather than its child views. They collect
 * distinct ArticleItems that have an article and split them by viewType, 0 for article rows and 1
 * for notice rows.
 */
package com.naver.plug.cafe.jobs;

import static com.naver.plug.cafe.jobs.BoardSteps.await;
import static com.naver.plug.cafe.jobs.BoardSteps.find;
import static com.naver.plug.cafe.jobs.BoardSteps.list;
import static com.naver.plug.cafe.jobs.BoardSteps.shows;
import static com.naver.plug.cafe.jobs.BoardSteps.tap;
import static com.naver.plug.cafe.jobs.BoardSteps.texts;
import static com.naver.plug.cafe.jobs.BoardSteps.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.example.StartExample;
import com.naver.plug.cafe.ui.article.ArticleFragment;
import com.naver.plug.cafe.ui.articles.ArticleAdapter;
import com.naver.plug.cafe.ui.articles.ArticleListFragment;
import com.naver.plug.cafe.ui.articles.ArticlesFragment;
import com.naver.plug.cafe.ui.navigation.SdkNavigator;
import com.naver.plug.cafe.ui.navigation.TabItem;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragment;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import replacement.server.ReplacementServer;

/** B1 main board tab, B2 one board and its menu dialog, B3 popular list, B10 hiding a notice. */
@RunWith(RobolectricTestRunner.class)
public class BoardJobsTest {

    private ReplacementServer server;

    @Before
    public void start() throws Exception {
        server = BoardSteps.start();
    }

    @After
    public void stop() {
        StartExample.stop(server);
    }

    /** B1, and the paging rule: each page continues after the last article id of the one before. */
    @Test
    public void mainBoardPagesAndOpensAnArticle() throws Exception {
        // Adds 25 articles to board 4 with ids starting at 200, so the newest is 224.
        BoardSteps.addArticles(server, 4, 200, 25);
        PlugFragment board = BoardSteps.tab(TabItem.TabType.NOTICE);
        await(() -> shows(board, "Server maintenance on Friday") && shows(board, "Dragon boss guide")); // the strip loads apart
        assertTrue(shows(board, "Popular")); // the strip
        assertFalse(shows(board, "Looking for a guild")); // the notice board is checked first

        tap("All");
        await(() -> articleIds(list(board)).contains(224));
        ListView list = list(board);
        assertEquals(20, articleIds(list).size());
        // The first page holds 20 articles; selecting the last row makes the list load the next
        // page.
        list.setSelection(list.getCount() - 1);
        await(() -> articleIds(list).size() == 33); // 25 added, 6 of the board seed, 2 of the cafe seed
        // The HashSet has the same size as the list only if no article appears twice, which is the
        // paging rule at work.
        assertEquals(33, new HashSet<>(articleIds(list)).size());

        // Selects the row of article 210 so its title is on screen for the tap.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof ArticleAdapter.ArticleItem && ((ArticleAdapter.ArticleItem) list.getItemAtPosition(i)).article.articleId == 210) {
                list.setSelection(i);
            }
        }
        tap("Post 210");
        await(() -> top() instanceof ArticleFragment && shows(top(), "Post 210"));
        SdkNavigator.closeLastChildTab();
        await(() -> top() == board);

        // Adds one more article, id 300, which only a refresh can bring in.
        BoardSteps.addArticles(server, 4, 300, 1);
        list.setSelection(0); // a pull starts at the list's top (scrolled down, the new first page would page on at once)
        BoardSteps.pullToRefresh(board);
        // After the refresh the list is back to a single page of 20 with the newest article, 300,
        // first.
        await(() -> articleIds(list).size() == 20 && articleIds(list).get(0) == 300);
        board.findViewById(R.id.article_write).performClick();
        await(() -> PlugFragmentManager.getInstance().getTags().contains("plug.sdk.child.write"));
        await(() -> BoardSteps.entry(server, "jackpotLogs", "code", "article_list_all_post") != null); // the click log
        assertTrue(BoardSteps.entry(server, "jackpotLogs", "code", "article_list_all") != null); // and the scene's
    }

    /** B2, and the recent-menu rule: a board picked once heads the dialog's recent section. */
    @Test
    public void boardMenusSwitchAndGoBack() throws Exception {
        BoardSteps.tab(TabItem.TabType.NOTICE);
        tap("Boards");
        await(() -> shows(top(), "All boards") && shows(top(), "Free board"));
        // Before any board has been picked, the dialog has no recent section.
        assertFalse(shows(top(), "Recent boards"));
        tap("Free board");
        await(() -> top() instanceof ArticleListFragment && shows(top(), "Looking for a guild"));
        PlugFragment board = top();
        assertFalse(shows(board, "Winter event: double drops"));

        tap("Free board"); // the board's name opens the dialog again
        await(() -> shows(top(), "Recent boards"));
        List<String> dialog = texts(top());
        // The entry right after the Recent boards heading must be the board picked just before.
        assertEquals("Free board", dialog.get(dialog.indexOf("Recent boards") + 1));
        tap("Events");
        await(() -> shows(board, "Winter event: double drops"));
        // Switching boards through the dialog reuses the same fragment instead of pushing a new
        // one.
        assertSame(board, top());
        assertFalse(shows(board, "Looking for a guild"));
        // Adds article 301 to board 2; it appears on the board now on screen only after a pull to
        // refresh.
        BoardSteps.addArticles(server, 2, 301, 1);
        BoardSteps.pullToRefresh(board);
        await(() -> shows(board, "Post 301"));

        board.findViewById(R.id.back).performClick();
        // Back leaves the board list; any fragment type other than ArticleListFragment counts.
        await(() -> !(top() instanceof ArticleListFragment));
    }

    /** B3: the strip's "More" opens the popular list, most liked, commented and read first. */
    @Test
    public void popularListInScoreOrder() throws Exception {
        BoardSteps.tab(TabItem.TabType.NOTICE);
        tap("More");
        await(() -> top() instanceof ArticlesFragment && articleIds(list(top())).size() == 4);
        assertEquals("Popular", texts(top()).get(0));
        assertEquals(List.of(101, 103, 106, 102), articleIds(list(top()))); // 105: nothing liked, commented or read
        PlugFragment popular = top();
        // A like for 105 stored directly on the server gives it a score, so after the refresh it
        // joins the list at the end.
        server.list("articleLikes").add(new LinkedHashMap<>(Map.of("articleId", 105, "memberId", "gm01")));
        BoardSteps.pullToRefresh(popular);
        await(() -> articleIds(list(popular)).equals(List.of(101, 103, 106, 102, 105)));
        tap("Dragon boss guide");
        await(() -> top() instanceof ArticleFragment && shows(top(), "Dragon boss guide"));
    }

    /** B10: a notice closed on the board stays hidden when the board reloads. */
    @Test
    public void hiddenNoticeStaysHidden() throws Exception {
        PlugFragment board = BoardSteps.tab(TabItem.TabType.NOTICE);
        tap("All");
        // Three notice rows show at first; closing one must bring the count to two.
        await(() -> notices(list(board)) == 3);
        View row = find(board, "Server maintenance on Friday");
        // Walks up from the title view to the first ancestor that holds the close button, which is
        // that notice's row.
        while (row.findViewById(R.id.header_notice_close) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.header_notice_close).performClick();
        await(() -> notices(list(board)) == 2);

        // Leaving and reopening through Notice and then All reloads the list, and the count must
        // stay at 2 so the closed notice stays hidden.
        tap("Notice");
        tap("All");
        await(() -> articleIds(list(board)).contains(102));
        assertEquals(2, notices(list(board)));
    }

    private static List<Integer> articleIds(ListView list) {
        return items(list).stream().filter(i -> i.viewType == 0).map(i -> i.article.articleId).collect(Collectors.toList());
    }

    private static int notices(ListView list) {
        return (int) items(list).stream().filter(i -> i.viewType == 1).count();
    }

    private static List<ArticleAdapter.ArticleItem> items(ListView list) {
        // The LinkedHashSet drops an item that appears at more than one position while keeping the
        // list's order.
        Set<ArticleAdapter.ArticleItem> seen = new java.util.LinkedHashSet<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Items with no article are skipped, so every collected item can be read through
            // article.articleId.
            if (list.getItemAtPosition(i) instanceof ArticleAdapter.ArticleItem && ((ArticleAdapter.ArticleItem) list.getItemAtPosition(i)).article != null) {
                seen.add((ArticleAdapter.ArticleItem) list.getItemAtPosition(i));
            }
        }
        return new java.util.ArrayList<>(seen);
    }
}
