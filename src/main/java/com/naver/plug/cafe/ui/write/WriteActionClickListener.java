/*
 * Routes each click, with the clicked view, to the static WriteActivity.onActionClicked for the
 * activity given to create.
 */
package com.naver.plug.cafe.ui.write;

import android.view.View;

final class WriteActionClickListener implements View.OnClickListener {
    private final WriteActivity activity;

    private WriteActionClickListener(WriteActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(WriteActivity activity) {
        return new WriteActionClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        WriteActivity.onActionClicked(activity, v);
    }
}
