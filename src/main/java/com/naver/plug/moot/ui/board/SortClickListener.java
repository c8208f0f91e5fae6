/*
 * On a click, offers two sort choices, recent and correct, in a select dialog titled "Sort". Each
 * choice is paired with a runnable that relabels textView and reruns the search for the fragment's
 * current keyword. The fields are package-visible so those runnables can reach the fragment
 * through this listener.
 */
package com.naver.plug.moot.ui.board;

import android.support.v4.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.util.SafeClickListener;

import java.util.ArrayList;
import java.util.List;

class SortClickListener extends SafeClickListener {

    final MootSearchFragments fragment;
    final TextView textView;

    SortClickListener(MootSearchFragments fragment, TextView textView) {
        this.fragment = fragment;
        this.textView = textView;
    }

    @Override
    public void onSafeClick(View v) {
        List<Pair<String, Runnable>> sortInfos = new ArrayList<>();
        sortInfos.add(new Pair<>(fragment.getString(R.string.search_recent), SortRecentRunnable.create(this, textView)));
        sortInfos.add(new Pair<>(fragment.getString(R.string.search_correct), SortCorrectRunnable.create(this, textView)));
        fragment.showSelectDialog("Sort", sortInfos);
    }
}
