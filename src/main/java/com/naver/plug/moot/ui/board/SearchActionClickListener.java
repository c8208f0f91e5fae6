/*
 * Forwards a click on the search action view, with the captured fragment, to
 * MootSearchFragments.onSearchActionClick; instances are built only through create.
 */
package com.naver.plug.moot.ui.board;

import android.view.View;

final class SearchActionClickListener implements View.OnClickListener {

    private final MootSearchFragments fragment;

    private SearchActionClickListener(MootSearchFragments fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(MootSearchFragments fragment) {
        return new SearchActionClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        MootSearchFragments.onSearchActionClick(fragment, v);
    }
}
