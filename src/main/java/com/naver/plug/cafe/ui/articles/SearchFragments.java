/*
 * Search screen that runs an article search within one board and a sort order and shows the
 * results in an ArticleAdapter list. Listeners are built from forwarder classes that take this
 * fragment, and the search paths (button, keyboard action, board change) end in reloadSearch.
 * reloadSearch stores the query and the sort, so a later board change can run them again.
 * handleResult turns a finished load into an error view or a message row. The adapter hears bus
 * events only between resume and pause.
 */
package com.naver.plug.cafe.ui.articles;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.navigation.SdkNavigator;
import com.naver.plug.cafe.ui.parent.ListViewFragment;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.core.api.PlugError;

import java.util.List;

/**
 * The search tab: a query over one board (all boards at first), sorted by date or accuracy.
 */
public class SearchFragments extends ListViewFragment {
    /**
     * This is the last query run, kept so that a board change runs it again. It is null before the
     * first search, so a board picked first searches with a null query.
     */
    String query;
    /**
     * Every reload passes this sort. It starts at NEWEST.
     */
    ArticleAdapter.SortType sortOrder = ArticleAdapter.SortType.NEWEST;
    /**
     * The board the search runs in. It starts as the all-articles board (id 0), and its id is
     * handed to MenuHelper.loadMenus.
     */
    private Menu menu;
    private ArticleAdapter articleAdapter;
    private EditText queryInput;
    private TextView menuButton;

    public SearchFragments(Context context) {
        super(context);
    }

    public static SearchFragments newInstance(Context context) {
        SearchFragments fragment = new SearchFragments(context);
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    @SuppressLint("InflateParams")
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_search, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        menu = Menu.allArticles(resolveString(R.string.articles_tab_all_article));
        articleAdapter = new ArticleAdapter(getContext());
        // An empty result gets the search message from handleResult, not the board's empty row.
        articleAdapter.markListEnded();
        articleAdapter.setLoadListener(ResultListenerAdapter.create(this));
        articleAdapter.attachToListView(getListView());

        queryInput = (EditText) view.findViewById(R.id.search_query);
        queryInput.setOnEditorActionListener(EditorActionForwarder.create(this));
        view.findViewById(R.id.search_button).setOnClickListener(ArticleClickForwarder.create(this));
        view.findViewById(R.id.search_clear).setOnClickListener(ArticleThirdClickForwarder.create(this));
        menuButton = (TextView) view.findViewById(R.id.search_menu);
        menuButton.setText(menu.getMenuName());
        menuButton.setOnClickListener(ArticleSecondClickForwarder.create(this));
        TextView sortLabel = (TextView) view.findViewById(R.id.search_sort);
        sortLabel.setText(resolveString(R.string.search_recent));
        sortLabel.setOnClickListener(new SortClickListener(this, sortLabel));
    }

    String getString(int resId) {
        return resolveString(resId);
    }

    void showSelectDialog(String title, List items) {
        showItemsDialog(title, items);
    }

    /**
     * The query and sort are stored before the search so onMenuSelected can run them again. An
     * earlier error view is hidden first, so a new search starts without it.
     */
    static void reloadSearch(SearchFragments fragment, String query, ArticleAdapter.SortType sortOrder) {
        fragment.query = query;
        fragment.sortOrder = sortOrder;
        fragment.hideErrorView();
        fragment.articleAdapter.searchMenu(fragment.menu, query, sortOrder);
    }

    static void resetText(SearchFragments fragment, EditText input) {
        input.setText("");
        input.requestFocus();
    }

    /**
     * An error in the body is shown in the list; an empty first page gets the no-result message.
     */
    static void handleResult(SearchFragments fragment, int page, Responses.ArticleListResponse response, PlugError error) {
        // A failed request shows the error view instead of list rows. The next reloadSearch hides
        // it again.
        if (error != null) {
            fragment.showError(error);
        } else if (response.getError() != null) {
            // An error in the body clears the adapter first, so no old result rows stay under the
            // message.
            fragment.articleAdapter.clear();
            fragment.articleAdapter.addMessage(response.getError().errorMessage);
        } else if (page == 1 && response.articles.isEmpty()) {
            fragment.articleAdapter.addMessage(fragment.resolveString(R.string.empty_search_articles_message));
        }
    }

    static void onSearchClick(SearchFragments fragment, View view) {
        fragment.search();
    }

    static void onMenuClick(SearchFragments fragment, View view) {
        // The current board id is passed along with a forwarder that takes the fragment.
        MenuHelper.loadMenus(fragment.getContext(), fragment.menu.getMenuId(), MenuSelectionForwarder.create(fragment));
    }

    static void onClearClick(SearchFragments fragment, View view) {
        // The clearing runs later through post. It empties the query input and gives it focus.
        fragment.post(ResetTextRunnable.create(fragment, fragment.queryInput));
    }

    static boolean onEditorAction(SearchFragments fragment, TextView textView, int actionId, KeyEvent keyEvent) {
        // Search, Done and a released Enter key all run the search. An Enter key-down returns
        // false, so one key press searches only once.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP)) {
            fragment.search();
            return true;
        }
        return false;
    }

    /**
     * A new board scope reruns the current query in it.
     */
    static void onMenuSelected(SearchFragments fragment, Menu menu) {
        fragment.menu = menu;
        fragment.menuButton.setText(menu.getMenuName());
        reloadSearch(fragment, fragment.query, fragment.sortOrder);
    }

    private void search() {
        // The typed text is trimmed, so a query of only spaces searches with an empty string.
        hideKeyboard(queryInput);
        reloadSearch(this, queryInput.getText().toString().trim(), sortOrder);
    }

    @Override
    public void onItemClick(ListView listView, View view, int position, long id) {
        // Only ArticleItem rows with an article open that article. Any other row ignores the tap.
        if (listView.getItemAtPosition(position) instanceof ArticleAdapter.ArticleItem) {
            ArticleAdapter.ArticleItem item = (ArticleAdapter.ArticleItem) listView.getItemAtPosition(position);
            if (item.article != null) {
                SdkNavigator.openArticle(item.article.articleId);
            }
        }
    }

    @Override
    public void resume() {
        super.resume();
        // The adapter is registered only while the fragment is resumed. pause unregisters the same
        // adapter, so these two calls must stay paired.
        EventBus.register(articleAdapter);
    }

    @Override
    public void pause() {
        super.pause();
        EventBus.unregister(articleAdapter);
    }
}
