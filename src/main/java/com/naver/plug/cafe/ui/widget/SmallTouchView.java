/*
 * Treats a press and release that stayed within the touch slop on both axes as a click and tells
 * the listener, while larger motion between them is ignored. The down position is kept in downX
 * and downY, and all other actions get FrameLayout's default handling.
 */
package com.naver.plug.cafe.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A layout that reports a tap that barely moved, so a drag of the list or pager it sits in is not
 * taken for a click.
 */
public class SmallTouchView extends FrameLayout {

    public interface OnSmallClickListener {
        void onSmallClick();
    }

    private OnSmallClickListener smallClickListener;
    private float downX;
    private float downY;

    public SmallTouchView(Context context) {
        super(context);
    }

    public SmallTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmallTouchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSmallClickListener(OnSmallClickListener listener) {
        this.smallClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // Returning true on down is what makes this view receive the matching up event.
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // The movement must be strictly less than the slop on each axis: with a slop of
                // 16, an 8 by 15 pixel drift clicks, but 16 pixels on either axis does not.
                if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop
                        && smallClickListener != null) {
                    smallClickListener.onSmallClick();
                }
                // The up is consumed whether or not it counted as a click.
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
