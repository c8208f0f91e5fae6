/*
 * Editor action listener for the upload dialog's title field that hides the soft keyboard when the
 * IME reports the done action.
 */
package com.naver.plug.cafe.ui.streaming.streamer;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.naver.plug.cafe.util.InputUtils;

final class TitleEditorActionListener implements TextView.OnEditorActionListener {
    private final UploadDialog dialog;
    private final EditText titleEdit;

    private TitleEditorActionListener(UploadDialog dialog, EditText titleEdit) {
        this.dialog = dialog;
        this.titleEdit = titleEdit;
    }

    public static TextView.OnEditorActionListener create(UploadDialog dialog, EditText titleEdit) {
        return new TitleEditorActionListener(dialog, titleEdit);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only IME_ACTION_DONE is consumed; any other action returns false so the framework
        // applies its default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputUtils.hideKeyboard(dialog.getActivity(), titleEdit);
            handled = true;
        }
        return handled;
    }
}
