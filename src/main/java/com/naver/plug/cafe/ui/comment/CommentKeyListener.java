/*
 * Closes a comment input fragment when the back key reaches its field before the input method
 * does; the fragment registers it as the field's pre-IME key listener.
 */
package com.naver.plug.cafe.ui.comment;

import android.view.KeyEvent;
import android.view.View;

import com.naver.plug.cafe.util.KeyEventUtil;

final class CommentKeyListener implements View.OnKeyListener {

    private final CommentInputFragment fragment;

    private CommentKeyListener(final CommentInputFragment fragment) {

        this.fragment = fragment;
    }

    public static View.OnKeyListener create(final CommentInputFragment fragment) {

        return new CommentKeyListener(fragment);
    }

    @Override
    public boolean onKey(final View v, final int keyCode, final KeyEvent event) {

        // Returning true consumes the back key; every other key returns false and passes on.
        if (KeyEventUtil.isBackKey(event)) {
            fragment.closeInput();
            return true;
        }

        return false;
    }
}
