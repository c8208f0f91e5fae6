/*
 * Shows and hides the soft keyboard through the InputMethodManager service. Each method gets the
 * service from manager and does nothing when the context is null; hiding and showing also do
 * nothing when the view is null.
 */
package com.naver.plug.cafe.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers.
 */
public class InputUtils {
    private static InputMethodManager manager(Context context) {
        // A null context gives null, and every caller checks for null before using the result.
        return context == null ? null : (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** Hides the keyboard of the view's window. */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = manager(context);
        if (imm != null && view != null) {
            // The window token ties the hide request to the view's window; the flag 0 passes no
            // extra hiding flags.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideInputMethod(Context context, View view) {
        // Same effect as hideKeyboard.
        hideKeyboard(context, view);
    }

    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = manager(context);
        if (imm != null && view != null) {
            // The view takes focus first so that the keyboard opens for it.
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Shows the keyboard when hidden, hides it when shown. */
    public static void toggleSoftInput(Context context, View view) {
        InputMethodManager imm = manager(context);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
