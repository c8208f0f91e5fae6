/*
 * Lets a dialog's window be dragged around by a view after a long press, and treats a touch that
 * never moved the window as a click. Callers chain forDialog(dialog), optional setMargin and
 * setOnClickListener, then attachTo(view), and the Builder holds the window and settings the
 * listener reads. On DOWN the listener records the finger's offset from the window origin. On MOVE
 * while dragging it places the window at the finger position minus that offset, clamped by the
 * margin. UP fires the click if nothing moved, and UP or CANCEL clears both flags.
 */
package com.naver.plug.cafe.ui.parent.dialog;

import android.app.Dialog;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.naver.glink.android.sdk.GlinkSdk;

public class DragTouchListener implements View.OnTouchListener {

    /**
     * Finger offset from the window origin, captured at DOWN so the window does not jump to the
     * finger on the first move.
     */
    private final PointF touchOffset = new PointF();
    private final Builder builder;

    private boolean dragging;
    /**
     * Set only when the window is actually repositioned; UP reads it to decide whether the touch
     * was a click.
     */
    private boolean moved;

    private DragTouchListener(Builder builder) {
        this.builder = builder;
    }

    public static Builder forDialog(Dialog dialog) {
        return new Builder(dialog.getWindow());
    }

    private void updateLayout(Point point) {
        WindowManager.LayoutParams params = builder.window.getAttributes();
        // The Builder has no setters for the axis flags, so both axes always move.
        if (builder.horizontalDrag) {
            params.x = point.x;
        }
        if (builder.verticalDrag) {
            params.y = point.y;
        }
        builder.window.getWindowManager().updateViewLayout(builder.window.getDecorView(), params);
    }

    private void moveTo(View view, int x, int y) {
        Point point = clampPoint(view, x, y);
        updateLayout(point);
        moved = true;
    }

    // Keeps the view inside the screen, at least the margin away from every edge.
    private Point clampPoint(View view, int x, int y) {
        Point point;
        // A margin of 0 turns clamping off completely, so the window can be dragged partly off
        // screen.
        if (builder.margin == 0) {
            point = new Point(x, y);
        } else {
            // With device width 1080, view width 200 and margin 20, maxx is 860, so x = -50
            // becomes 20 and x = 900 becomes 860.
            int maxx = GlinkSdk.getScreenLayout().getDeviceSize().x - (view.getWidth() + builder.margin);
            int maxy = GlinkSdk.getScreenLayout().getDeviceSize().y - (view.getHeight() + builder.margin);

            int clampedX = Math.min(Math.max(x, builder.margin), maxx);
            int clampedY = Math.min(Math.max(y, builder.margin), maxy);
            point = new Point(clampedX, clampedY);
        }
        return point;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (builder.window == null) {
            return false;
        }

        // Dragging starts once the touch has been held longer than 250 ms.
        boolean longpress = event.getEventTime() - event.getDownTime() > 250L;
        // Once set, dragging stays on until ACTION_UP or ACTION_CANCEL.
        if (longpress) {
            dragging = true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                WindowManager.LayoutParams lp = builder.window.getAttributes();
                // Both values are raw screen coordinates measured against the window's current x
                // and y.
                touchOffset.x = event.getRawX() - lp.x;
                touchOffset.y = event.getRawY() - lp.y;
                break;
            case MotionEvent.ACTION_UP:
                // A quick tap and a long press without movement both count as clicks.
                if (!moved && builder.clickListener != null) {
                    builder.clickListener.onClick(view);
                }
                dragging = false;
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    int x = (int) (event.getRawX() - touchOffset.x);
                    int y = (int) (event.getRawY() - touchOffset.y);
                    moveTo(view, x, y);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                moved = false;
                break;
            default:
                break;
        }
        // Consuming every event keeps MOVE and UP arriving; the early false return gives up the
        // whole gesture.
        return true;
    }

    public static class Builder {

        private final Window window;
        private int margin;
        private View.OnClickListener clickListener;
        private boolean horizontalDrag = true;
        private boolean verticalDrag = true;

        private Builder(Window window) {
            this.window = window;
        }

        public Builder setMargin(int margin) {
            // Compared against the device size, so it uses the same pixel units.
            this.margin = margin;
            return this;
        }

        public Builder setOnClickListener(View.OnClickListener listener) {
            this.clickListener = listener;
            return this;
        }

        public void attachTo(View view) {
            if (window != null && view != null) {
                // Each attach creates its own listener, so views keep separate drag state while
                // sharing this builder's settings.
                view.setOnTouchListener(new DragTouchListener(this));
            }
        }
    }
}
