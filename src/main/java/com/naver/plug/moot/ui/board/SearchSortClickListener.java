/*
 * Forwards a click on the search sort control, with the captured fragment, to
 * MootSearchFragments.onSortClick; instances are built only through create.
 */
package com.naver.plug.moot.ui.board;

import android.view.View;

final class SearchSortClickListener implements View.OnClickListener {

    private final MootSearchFragments fragment;

    private SearchSortClickListener(MootSearchFragments fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(MootSearchFragments fragment) {
        return new SearchSortClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        MootSearchFragments.onSortClick(fragment, v);
    }
}
