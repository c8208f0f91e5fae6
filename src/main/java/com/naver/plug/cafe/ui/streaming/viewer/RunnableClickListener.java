/*
 * Wraps a Runnable as a click listener. A click does not run the Runnable itself: it hands the
 * Runnable and the clicked view to the owner fragment's handleActionClick.
 */
package com.naver.plug.cafe.ui.streaming.viewer;

import android.view.View;

final class RunnableClickListener implements View.OnClickListener {

    private final StreamingViewerFragment owner;
    private final Runnable action;

    private RunnableClickListener(StreamingViewerFragment owner, Runnable action) {
        this.owner = owner;
        this.action = action;
    }

    public static View.OnClickListener create(StreamingViewerFragment fragment, Runnable action) {
        return new RunnableClickListener(fragment, action);
    }

    @Override
    public void onClick(View v) {
        owner.handleActionClick(action, v);
    }
}
