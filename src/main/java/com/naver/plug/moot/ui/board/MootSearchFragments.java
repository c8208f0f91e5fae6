/*
 * Runs the lounge search tab on top of a BoardPostAdapter. The search button and the keyboard's
 * search action both post a SearchRunnable built on the query box. search then records the
 * keyword, picks the sort order from the sort label's text, and hands the board and keyword to the
 * adapter. The board button opens a board menu, and onBoardSelect reruns the stored keyword in the
 * chosen board. A load error reaching onResult shows the error view. The adapter is registered on
 * the EventBus only between resume and pause.
 */
package com.naver.plug.moot.ui.board;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.navigation.SdkNavigator;
import com.naver.plug.cafe.ui.parent.ListViewFragment;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.lounge.Board;

import java.util.List;

/**
 * The lounge search tab: posts matching a keyword, in one board or all (matches highlighted).
 */
public class MootSearchFragments extends ListViewFragment {
    /**
     * The last keyword searched, or null before any search; onBoardSelect reruns it, so choosing a
     * board before searching passes null to search.
     */
    String keyword;
    private Board board;
    private BoardPostAdapter postAdapter;
    private EditText queryInput;
    private TextView boardButton;
    private TextView sortLabel;

    public MootSearchFragments(Context context) {
        super(context);
    }

    public static MootSearchFragments newInstance(Context context) {
        MootSearchFragments fragment = new MootSearchFragments(context);
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    @SuppressLint("InflateParams")
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.moot_fragment_search, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The starting scope is board number 0 of the configured lounge, labelled with the
        // all-articles string, so search begins over the whole lounge.
        board = new Board(GlinkSdk.getConfig().getLoungeNo(), 0L, resolveString(R.string.articles_tab_all_article));
        postAdapter = new BoardPostAdapter(getContext());
        postAdapter.setListener(SearchResultForwarder.create(this));
        postAdapter.attachToListView(getListView());

        queryInput = (EditText) view.findViewById(R.id.search_query);
        queryInput.setOnEditorActionListener(SearchEditorActionListener.create(this));
        view.findViewById(R.id.search_button).setOnClickListener(SearchActionClickListener.create(this));
        view.findViewById(R.id.back).setOnClickListener(SearchBackClickListener.create(this));
        boardButton = (TextView) view.findViewById(R.id.search_menu);
        boardButton.setText(board.getBoardName());
        // The long board number is cast to int for the menu, and the chosen board comes back
        // through a BoardSelectListener.
        boardButton.setOnClickListener(v -> BoardMenus.loadBoardMenu(getContext(), (int) board.getBoardNo(), BoardSelectListener.create(this)));
        sortLabel = (TextView) view.findViewById(R.id.search_sort);
        // The sort starts on "recent"; search reads this label's text back to choose the order, so
        // the label must hold one of the two resource strings exactly.
        sortLabel.setText(resolveString(R.string.search_recent));
        sortLabel.setOnClickListener(SearchSortClickListener.create(this));
    }

    String getString(int resId) {
        return resolveString(resId);
    }

    void showSelectDialog(String title, List<Pair<String, Runnable>> items) {
        showItemsDialog(title, items);
    }

    /**
     * Searches the chosen board for the keyword; an empty keyword only clears the list.
     */
    void search(String keyword) {
        // Stored before loading so that a later board change can repeat the same search.
        this.keyword = keyword;
        hideErrorView();
        // The sort options only relabel the sort button and search again: the label is the order.
        postAdapter.searchSort = resolveString(R.string.search_correct).contentEquals(sortLabel.getText()) ? "ACCURACY" : "RECENT";
        // The lounge board is wrapped as a cafe Menu, with its number cast to int, because that is
        // what the adapter takes.
        postAdapter.setMenuAndKeyword(Menu.board((int) board.getBoardNo(), board.getBoardName()), keyword);
    }

    /**
     * Hides the keyboard, then searches the trimmed text, so a query of only spaces becomes the
     * empty keyword.
     */
    static void search(MootSearchFragments fragment, EditText editText) {
        fragment.hideKeyboard(editText);
        fragment.search(editText.getText().toString().trim());
    }

    static void onSearchActionClick(MootSearchFragments fragment, View view) {
        // The search is posted to run later rather than run inside the click.
        fragment.post(SearchRunnable.create(fragment, fragment.queryInput));
    }

    static void onBackClick(MootSearchFragments fragment, View view) {
        fragment.hideKeyboard(fragment.queryInput);
        SdkNavigator.closeLastChildTab();
    }

    static boolean onSearchEditorAction(MootSearchFragments fragment, TextView textView, int actionId, KeyEvent keyEvent) {
        // Accepts the keyboard's search or done action, or a hardware Enter on key release.
        // keyEvent is null for plain IME actions, hence the null check. Returning true consumes
        // the action, and false leaves any other key to the editor.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP)) {
            fragment.post(SearchRunnable.create(fragment, fragment.queryInput));
            return true;
        }
        return false;
    }

    static void onSortClick(MootSearchFragments fragment, View view) {
        // The view passed in is the sort label, so it is cast to TextView for the
        // SortClickListener to relabel.
        new SortClickListener(fragment, (TextView) view).onClick(view);
    }

    /**
     * A new board scope reruns the current keyword in it.
     */
    static void onBoardSelect(MootSearchFragments fragment, Board board) {
        // The board is set before searching so that search builds its menu from the new board.
        fragment.board = board;
        fragment.boardButton.setText(board.getBoardName());
        fragment.search(fragment.keyword);
    }

    static void onResult(MootSearchFragments fragment, MootResponses.MootBoardPostsResponse response, PlugError error) {
        // A successful response needs nothing here; only an error is shown.
        if (error != null) {
            fragment.showError(error);
        }
    }

    @Override
    public void onItemClick(ListView listView, View view, int position, long id) {
        // Only ListItem rows that carry a post open an article, and the post number is cast to int
        // for the navigator.
        if (listView.getItemAtPosition(position) instanceof BoardPostAdapter.ListItem) {
            BoardPostAdapter.ListItem item = (BoardPostAdapter.ListItem) listView.getItemAtPosition(position);
            if (item.post != null) {
                SdkNavigator.openArticle((int) item.post.getPostNo());
            }
        }
    }

    @Override
    public void resume() {
        super.resume();
        // The adapter gets bus events only while the tab is resumed; pause unregisters it.
        EventBus.register(postAdapter);
    }

    @Override
    public void pause() {
        super.pause();
        EventBus.unregister(postAdapter);
    }
}
