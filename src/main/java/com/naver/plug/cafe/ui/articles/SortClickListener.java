/*
 * Click handler for the sort control of a search screen. A click offers a choice between newest
 * and accuracy sorting. The static select methods update the label, store the order on
 * SearchFragments and reload the search with its current query.
 */
package com.naver.plug.cafe.ui.articles;

import android.support.v4.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.util.SafeClickListener;

import java.util.ArrayList;
import java.util.List;

class SortClickListener extends SafeClickListener {
    final SearchFragments searchFragments;
    final TextView sortLabel;

    SortClickListener(SearchFragments searchFragments, TextView sortLabel) {
        this.searchFragments = searchFragments;
        this.sortLabel = sortLabel;
    }

    /**
     * The label is updated and sortOrder is stored before reloadSearch runs with the held query.
     */
    static void selectAccuracySort(SortClickListener listener, TextView label) {
        label.setText(listener.searchFragments.getString(R.string.search_correct));
        listener.searchFragments.sortOrder = ArticleAdapter.SortType.ACC;
        SearchFragments.reloadSearch(listener.searchFragments, listener.searchFragments.query, listener.searchFragments.sortOrder);
    }

    static void selectNewestSort(SortClickListener listener, TextView label) {
        label.setText(listener.searchFragments.getString(R.string.search_recent));
        listener.searchFragments.sortOrder = ArticleAdapter.SortType.NEWEST;
        SearchFragments.reloadSearch(listener.searchFragments, listener.searchFragments.query, listener.searchFragments.sortOrder);
    }

    @Override
    public void onSafeClick(View v) {
        // Each entry pairs a visible label with a runnable built from this listener and the label,
        // and the recent entry comes first.
        List items = new ArrayList<>();
        items.add(new Pair(
                searchFragments.getString(R.string.search_recent),
                TextViewUpdateRunnable.create(this, sortLabel)));
        items.add(new Pair(
                searchFragments.getString(R.string.search_correct),
                TextViewClearRunnable.create(this, sortLabel)));
        // The dialog title is the fixed string Sort.
        searchFragments.showSelectDialog("Sort", items);
    }
}
