/*
 * Passes every touch on the overlay's plug view to TransparencyController.injectTouchEvent, which
 * delivers it to the host activity beneath the overlay.
 */
package com.naver.plug.cafe.ui.overlay;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

final class TouchForwarder implements View.OnTouchListener {

    private final TransparencyController controller;
    private final Activity activity;

    private TouchForwarder(final TransparencyController controller, final Activity activity) {
        this.controller = controller;
        this.activity = activity;
    }

    public static View.OnTouchListener create(final TransparencyController controller, final Activity activity) {
        return new TouchForwarder(controller, activity);
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        controller.injectTouchEvent(activity, event);
        // Returning true consumes the event, so the plug view's own touch and click handling never
        // runs.
        return true;
    }
}
