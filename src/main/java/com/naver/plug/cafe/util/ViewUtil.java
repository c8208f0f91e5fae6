/*
 * Sets a view's background and does nothing when the view is null; a null drawable removes the
 * background.
 */
package com.naver.plug.cafe.util;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * View helpers.
 */
public class ViewUtil {
    public static void setBackground(View view, Drawable background) {
        if (view != null) {
            view.setBackground(background);
        }
    }
}
