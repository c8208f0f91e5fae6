/*
 * Keeps TransparencyController.location equal to the view's top-left screen position after each
 * layout pass. injectTouchEvent adds that offset to forwarded touches, so until the first layout
 * the offset is (0,0).
 */
package com.naver.plug.cafe.ui.overlay;

import android.view.View;

final class LayoutPositionListener implements View.OnLayoutChangeListener {

    private final TransparencyController controller;

    private LayoutPositionListener(final TransparencyController controller) {
        this.controller = controller;
    }

    public static View.OnLayoutChangeListener create(final TransparencyController controller) {
        return new LayoutPositionListener(controller);
    }

    @Override
    public void onLayoutChange(final View view, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
        int[] locations = new int[2];
        // Index 0 receives the x coordinate and index 1 the y coordinate.
        view.getLocationOnScreen(locations);
        controller.location.x = locations[0];
        controller.location.y = locations[1];
    }
}
