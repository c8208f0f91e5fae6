/*
 * Runnable that, when run, starts a search by passing the held MootSearchFragments instance and
 * its EditText to the static MootSearchFragments.search.
 */
package com.naver.plug.moot.ui.board;

import android.widget.EditText;

final class SearchRunnable implements Runnable {
    private final MootSearchFragments fragment;
    private final EditText editText;


    private SearchRunnable(MootSearchFragments fragment, EditText editText) {
        this.fragment = fragment;
        this.editText = editText;
    }


    public static Runnable create(MootSearchFragments fragment, EditText editText) {
        return new SearchRunnable(fragment, editText);
    }

    @Override
    public void run() {
        MootSearchFragments.search(fragment, editText);
    }

}
