/*
 * Passes generic motion events, such as mouse or joystick input, from an overlay view to the host
 * activity through TransparencyController, unchanged and without a position offset.
 */
package com.naver.plug.cafe.ui.overlay;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

final class GenericMotionForwarder implements View.OnGenericMotionListener {

    private final TransparencyController controller;
    private final Activity activity;

    private GenericMotionForwarder(final TransparencyController controller, final Activity activity) {
        this.controller = controller;
        this.activity = activity;
    }

    public static View.OnGenericMotionListener create(final TransparencyController controller, final Activity activity) {
        return new GenericMotionForwarder(controller, activity);
    }

    @Override
    public boolean onGenericMotion(final View view, final MotionEvent event) {
        controller.dispatchMotionToActivity(activity, event);
        // Returning true marks the event consumed, so the overlay view does not handle it further.
        return true;
    }
}
