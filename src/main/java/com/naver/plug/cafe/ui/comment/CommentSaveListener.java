/*
 * Forwards a click on the save button to the fragment's submitText, which ignores empty text and
 * otherwise closes the input and hands the text to the presenter.
 */
package com.naver.plug.cafe.ui.comment;

import android.view.View;

final class CommentSaveListener implements View.OnClickListener {

    private final CommentInputFragment fragment;

    private CommentSaveListener(final CommentInputFragment fragment) {

        this.fragment = fragment;
    }

    public static View.OnClickListener create(final CommentInputFragment fragment) {

        return new CommentSaveListener(fragment);
    }

    @Override
    public void onClick(final View v) {

        fragment.submitText();
    }
}
