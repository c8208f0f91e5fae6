/*
 * Hides the soft keyboard of a comment input fragment whenever its input field loses focus; the
 * fragment creates one through the static factory and attaches it to that field.
 */
package com.naver.plug.cafe.ui.comment;

import android.view.View;

final class CommentFocusListener implements View.OnFocusChangeListener {

    private final CommentInputFragment fragment;

    private CommentFocusListener(final CommentInputFragment fragment) {

        this.fragment = fragment;
    }

    public static View.OnFocusChangeListener create(final CommentInputFragment fragment) {

        return new CommentFocusListener(fragment);
    }

    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {

        if (!hasFocus) {
            fragment.hideKeyboard(fragment.inputView);
        }
    }
}
