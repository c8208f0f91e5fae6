/*
 * Runnable that toggles the soft keyboard for the input field, using the fragment's context; the
 * fragment posts it with a 300 ms delay after requesting focus.
 */
package com.naver.plug.cafe.ui.comment;

import android.view.View;

import com.naver.plug.cafe.util.InputUtils;

final class ShowKeyboardTask implements Runnable {

    private final CommentInputFragment fragment;

    private final View view;

    private ShowKeyboardTask(final CommentInputFragment fragment, final View view) {

        this.fragment = fragment;
        this.view = view;
    }

    public static Runnable create(final CommentInputFragment fragment, final View inputView) {

        return new ShowKeyboardTask(fragment, inputView);
    }

    @Override
    public void run() {
        InputUtils.toggleSoftInput(fragment.getContext(), view);
    }
}
