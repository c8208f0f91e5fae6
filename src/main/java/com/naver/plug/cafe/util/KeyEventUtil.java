package com.naver.plug.cafe.util;

import android.view.KeyEvent;

/**
 * Key event helpers.
 */
public class KeyEventUtil {
    /** The release of the back key. */
    public static boolean isBackKey(KeyEvent event) {
        return event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP;
    }
}
