/*
 * Formats counts for display, either grouped in full or shortened with K and M, and handles null
 * text, blank checks and HTML entities. The count methods wrap the number in the count_format
 * string when a context is given, and return the bare number when the context is null.
 */
package com.naver.plug.cafe.util;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.naver.glink.android.sdk.R;

import java.text.NumberFormat;

/**
 * Text helpers: counts for display, null-safe text, HTML entities.
 */
public class TextFormatter {
    public static String formatCount(Context context, int count) {
        // Integer.MAX_VALUE as the cap means no int count is ever shown with "+".
        return formatCount(context, count, Integer.MAX_VALUE);
    }

    /** "1,234", or the maximum with "+" above it, e.g. "999+". */
    public static String formatCount(Context context, int count, int max) {
        // Grouping follows the default locale. With max 999, a count of 1500 gives "999+".
        String number = count > max
                ? NumberFormat.getIntegerInstance().format(max) + "+"
                : NumberFormat.getIntegerInstance().format(count);
        return context == null ? number : context.getString(R.string.count_format, number);
    }

    /** "999", "1.2K", "3.4M". */
    public static String formatShortCount(Context context, int count) {
        String number;
        if (count >= 1000000) {
            // A count of 1,250,000 gives 1.25, which trim cuts to 1.2, so the result is "1.2M".
            number = trim(count / 1000000f) + "M";
        } else if (count >= 1000) {
            number = trim(count / 1000f) + "K";
        } else {
            // Counts below 1000, including negative ones, are shown whole.
            number = String.valueOf(count);
        }
        return context == null ? number : context.getString(R.string.count_format, number);
    }

    private static String trim(float value) {
        // Math.floor cuts rather than rounds: 1990 gives 1.99, so the result is "1.9", not "2.0".
        // A whole value such as 1000 gives "1.0", which is trimmed to "1".
        String text = String.format(java.util.Locale.US, "%.1f", Math.floor(value * 10) / 10);
        return text.endsWith(".0") ? text.substring(0, text.length() - 2) : text;
    }

    /** The text, or "" for null. */
    public static String format(String text) {
        return text == null ? "" : text;
    }

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !TextUtils.isEmpty(text);
    }

    public static boolean isBlank(CharSequence text) {
        // trim drops spaces and control characters, so text made only of those counts as blank.
        return text == null || text.toString().trim().length() == 0;
    }

    /** Decodes HTML entities (the reverse of TextEncoder.encode); null gives "". */
    public static String unescape(String text) {
        if (text == null) {
            return "";
        }
        // Newlines become <br> first; otherwise HTML parsing would fold them into spaces.
        return Html.fromHtml(text.replace("\n", "<br>")).toString();
    }
}
