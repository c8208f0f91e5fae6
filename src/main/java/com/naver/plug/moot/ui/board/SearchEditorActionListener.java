/*
 * Forwards editor actions from the search field to MootSearchFragments.onSearchEditorAction and
 * returns its result unchanged; TextView treats true as meaning the action was handled.
 */
package com.naver.plug.moot.ui.board;

import android.view.KeyEvent;
import android.widget.TextView;

final class SearchEditorActionListener implements TextView.OnEditorActionListener {

    private final MootSearchFragments fragment;

    private SearchEditorActionListener(MootSearchFragments fragment) {
        this.fragment = fragment;
    }

    public static TextView.OnEditorActionListener create(MootSearchFragments fragment) {
        return new SearchEditorActionListener(fragment);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return MootSearchFragments.onSearchEditorAction(fragment, v, actionId, event);
    }
}
