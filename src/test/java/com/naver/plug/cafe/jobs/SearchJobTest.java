/*
 * Runs one search scenario against the board fixture from BoardSteps.start. It covers a keyword
 * search, a switch from newest first to accuracy, a filter to one board, a search with no hits,
 * and opening a result. The article ids read from the result list after each step show the order
 * and the filter. The server is stopped in finally, so a failing step still releases it.
 */
package com.naver.plug.cafe.jobs;

import static com.naver.plug.cafe.jobs.BoardSteps.await;
import static com.naver.plug.cafe.jobs.BoardSteps.shows;
import static com.naver.plug.cafe.jobs.BoardSteps.tap;
import static com.naver.plug.cafe.jobs.BoardSteps.top;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.example.StartExample;
import com.naver.plug.cafe.ui.article.ArticleFragment;
import com.naver.plug.cafe.ui.articles.ArticleAdapter;
import com.naver.plug.cafe.ui.navigation.SdkNavigator;
import com.naver.plug.cafe.ui.navigation.TabItem;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragment;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import replacement.server.ReplacementServer;

/** B4: search by keyword, newest first or by accuracy, within a board, and open a result. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

    @Test
    public void searchesSortsFiltersAndOpens() throws Exception {
        ReplacementServer server = BoardSteps.start();
        try {
            SdkNavigator.selectTab(TabItem.TabType.SEARCH);
            // A one-slot array lets the await lambda keep the fragment it found, since a lambda
            // can only capture effectively final locals.
            PlugFragment[] search = new PlugFragment[1];
            await(() -> (search[0] = PlugFragmentManager.getInstance().findFragment(TabItem.TabType.SEARCH.tag)) != null
                    && search[0].findViewById(R.id.search_query) != null);
            // The list is taken once, and every later check reads this same ListView as the
            // results change.
            ListView list = BoardSteps.list(search[0]);
            ((EditText) search[0].findViewById(R.id.search_query)).setText("Dragon");
            search[0].findViewById(R.id.search_button).performClick();
            // Both hits contain Dragon; 106 is newer, so it comes first.
            await(() -> ids(list).equals(List.of(106, 104))); // newest first

            // The current order label is tapped first, then the Accuracy option that it offers.
            tap("Recent");
            tap("Accuracy");
            await(() -> ids(list).equals(List.of(104, 106))); // "dragon" six times in 104 (subject thrice), five in 106

            // The board filter works the same way: the All label first, then the board.
            tap("All");
            tap("Free board");
            // Only 106 belongs to the free board.
            await(() -> ids(list).equals(List.of(106)));

            ((EditText) search[0].findViewById(R.id.search_query)).setText("nothing like this");
            search[0].findViewById(R.id.search_button).performClick();
            await(() -> shows(search[0], "No articles found."));

            ((EditText) search[0].findViewById(R.id.search_query)).setText("guide");
            search[0].findViewById(R.id.search_button).performClick();
            // Searching guide lists the article, and tapping its title opens it.
            tap("Dragon boss guide");
            await(() -> top() instanceof ArticleFragment && shows(top(), "Dragon boss guide"));
        } finally {
            StartExample.stop(server);
        }
    }

    /**
     * Keeps the ids of rows that are ArticleItems holding an article, in list order, so header and
     * other rows are skipped.
     */
    private static List<Integer> ids(ListView list) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof ArticleAdapter.ArticleItem && ((ArticleAdapter.ArticleItem) list.getItemAtPosition(i)).article != null) {
                ids.add(((ArticleAdapter.ArticleItem) list.getItemAtPosition(i)).article.articleId);
            }
        }
        return ids;
    }
}
