package com.naver.plug.cafe.ui.floating;

/**
 * Whether the floating widget is on the screen; the widget reports it as it starts and goes.
 */
public class FloatingView {

    private static boolean attached;

    public static boolean isAttached() {
        return attached;
    }

    public static void setAttached(boolean attached) {
        FloatingView.attached = attached;
    }
}
