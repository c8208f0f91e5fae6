/*
 * Runs when "recent" is picked in the sort dialog: it sets the label to the search_recent string,
 * then searches again with the fragment's current keyword. No sort value is passed to search here.
 */
package com.naver.plug.moot.ui.board;

import android.widget.TextView;

import com.naver.glink.android.sdk.R;

class SortRecentRunnable implements Runnable {

    private final SortClickListener option;
    private final TextView textView;

    private SortRecentRunnable(SortClickListener option, TextView textView) {
        this.option = option;
        this.textView = textView;
    }

    public static Runnable create(SortClickListener option, TextView textView) {
        return new SortRecentRunnable(option, textView);
    }

    @Override
    public void run() {
        textView.setText(option.fragment.getString(R.string.search_recent));
        option.fragment.search(option.fragment.keyword);
    }
}
