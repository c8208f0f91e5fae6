/*
 * Forwards a click on the search screen's back view, with the captured fragment, to
 * MootSearchFragments.onBackClick; instances are built only through create.
 */
package com.naver.plug.moot.ui.board;

import android.view.View;

final class SearchBackClickListener implements View.OnClickListener {

    private final MootSearchFragments fragment;

    private SearchBackClickListener(MootSearchFragments fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(MootSearchFragments fragment) {
        return new SearchBackClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        MootSearchFragments.onBackClick(fragment, v);
    }
}
