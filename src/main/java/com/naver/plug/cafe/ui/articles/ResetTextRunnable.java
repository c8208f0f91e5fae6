/*
 * Wraps a call to SearchFragments.resetText for one fragment and one EditText so it can be handed
 * around as a Runnable; create is the only way to build one.
 */
package com.naver.plug.cafe.ui.articles;

import android.widget.EditText;

final class ResetTextRunnable implements Runnable {
    private final SearchFragments owner;
    private final EditText input;

    private ResetTextRunnable(SearchFragments owner, EditText input) {
        this.owner = owner;
        this.input = input;
    }

    public static Runnable create(SearchFragments owner, EditText input) {
        return new ResetTextRunnable(owner, input);
    }

    @Override
    public void run() {
        SearchFragments.resetText(owner, input);
    }
}
