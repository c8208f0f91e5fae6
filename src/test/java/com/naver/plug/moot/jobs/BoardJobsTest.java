/*
 * Checks the lounge board lists and the search tab against a test server seeded with 35 extra
 * posts. Tests open a tab through MootJobs.tab and poll rows(list) with await while the lists page
 * and reload. They trigger more pages by selecting the last row and force a refresh by calling the
 * swipe layout's listener. The search tests type a query, tap the button, and compare the result
 * rows and counts.
 */
package com.naver.plug.moot.jobs;

import static com.naver.plug.moot.jobs.MootJobs.await;
import static com.naver.plug.moot.jobs.MootJobs.page;
import static com.naver.plug.moot.jobs.MootJobs.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.ListView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.navigation.TabItem;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import replacement.server.ReplacementServer;

/** E1 the lounge board tab and one board; E2 search. */
@RunWith(RobolectricTestRunner.class)
public class BoardJobsTest {

    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = MootJobs.start();
        // Adds 35 posts to board 114, titled from the prefix as Talk 1 to Talk 35.
        MootJobs.addPosts(server, 114, "Talk ", 35);
    }

    @After
    public void tearDown() {
        MootJobs.stop(server);
    }

    /** E1: notice first, All pages to the end, refresh shows a new post, the board menu opens one board. */
    @Test
    public void boardTabAndOneBoard() throws Exception {
        PlugFragment main = MootJobs.tab(TabItem.TabType.NOTICE);
        ListView list = main.findViewById(android.R.id.list);
        await(() -> rows(list).contains("Welcome to the lounge"));
        // The notice tab does not list ordinary posts.
        assertFalse(rows(list).contains("Talk 35"));

        main.findViewById(R.id.articles_menu_all_article).performClick();
        await(() -> rows(list).contains("Talk 35"));
        // 30 posts make a page, so the 5 oldest (Talk 1 to 5) and the notice come only with the
        // next page.
        assertFalse(rows(list).contains("Talk 1")); // 30 a page: the oldest come with the next page
        // Selecting the last row brings the list's end near, which loads the next page.
        list.setSelection(list.getCount() - 1);
        await(() -> rows(list).contains("Talk 1") && rows(list).contains("Welcome to the lounge"));

        MootJobs.addPosts(server, 113, "Fresh tip ", 1);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(main.findViewById(R.id.swipe_refresh_layout), "mListener")).onRefresh();
        await(() -> rows(list).contains("Fresh tip 1"));

        main.findViewById(R.id.menu_list_button).performClick();
        MootJobs.chooseItem("Free talk");
        await(() -> page("plug.sdk.child.articles") != null);
        PlugFragment board = page("plug.sdk.child.articles");
        ListView boardList = board.findViewById(android.R.id.list);
        await(() -> rows(boardList).contains("Talk 35") && MootJobs.shows(board, "Free talk"));
        // The single board shows only its own posts, not the notice.
        assertFalse(rows(boardList).contains("Welcome to the lounge"));

        board.findViewById(R.id.article_write).performClick();
        // The write button opens the editor page.
        await(() -> page("plug.sdk.child.write") != null);
    }

    /** E2: a keyword finds posts in all boards, in one board, and in both sorts. */
    @Test
    public void searchPosts() throws Exception {
        PlugFragment search = MootJobs.tab(TabItem.TabType.SEARCH);
        ListView list = search.findViewById(android.R.id.list);
        ((EditText) search.findViewById(R.id.search_query)).setText("talk 3");
        search.findViewById(R.id.search_button).performClick();
        await(() -> rows(list).contains("Talk 35"));
        assertTrue(rows(list).contains("Talk 3"));
        // "talk 3" matches Talk 3 and Talk 30 to 35, which makes 7 rows; the match ignores case.
        assertEquals(7, list.getCount()); // Talk 3, 30..35

        search.findViewById(R.id.search_sort).performClick();
        MootJobs.chooseItem(search.getContext().getString(R.string.search_correct));
        // Under the other sort, the exact title comes first.
        await(() -> rows(list).size() > 0 && rows(list).get(0).equals("Talk 3"));

        ((EditText) search.findViewById(R.id.search_query)).setText("talk");
        search.findViewById(R.id.search_button).performClick();
        await(() -> rows(list).contains("Talk 35"));
        // The first selection loads the second page; the second moves to the end of the now longer
        // list before the next search.
        list.setSelection(list.getCount() - 1);
        await(() -> rows(list).contains("Talk 1"));
        list.setSelection(list.getCount() - 1);
        ((EditText) search.findViewById(R.id.search_query)).setText("zzz");
        search.findViewById(R.id.search_button).performClick();
        // A single row that is not Talk 1 is the empty result row, which replaces the long list.
        await(() -> list.getCount() == 1 && !rows(list).contains("Talk 1")); // the empty result row, after a long list too

        ((EditText) search.findViewById(R.id.search_query)).setText("class");
        search.findViewById(R.id.search_button).performClick();
        await(() -> rows(list).contains("Which class do you play?"));
        search.findViewById(R.id.search_menu).performClick();
        MootJobs.chooseItem("Notice");
        // Limiting the search to the Notice board leaves only the empty result row.
        await(() -> list.getCount() == 1 && !rows(list).contains("Which class do you play?")); // the empty result row
    }
}
