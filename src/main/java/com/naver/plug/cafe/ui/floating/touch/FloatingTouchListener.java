package com.naver.plug.cafe.ui.floating.touch;

import android.view.MotionEvent;

/**
 * Hears the touches on the floating widget: a long press, moves, the release and a click at a
 * window position.
 */
public interface FloatingTouchListener {

    void onLongPress();

    void onMove(MotionEvent event);

    void onTouchUp(MotionEvent event);

    void onClick(MotionEvent event, int x, int y);
}
