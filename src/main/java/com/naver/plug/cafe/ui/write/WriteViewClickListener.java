/*
 * Hands each click, with the clicked view, to the static WriteActivity.onViewClicked for the
 * activity that create fixed.
 */
package com.naver.plug.cafe.ui.write;

import android.view.View;

final class WriteViewClickListener implements View.OnClickListener {
    private final WriteActivity activity;

    private WriteViewClickListener(WriteActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(WriteActivity activity) {
        return new WriteViewClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        WriteActivity.onViewClicked(activity, v);
    }
}
