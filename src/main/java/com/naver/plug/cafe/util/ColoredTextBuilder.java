/*
 * Appends text parts one after another, each coloured by its own span.
 */
package com.naver.plug.cafe.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Builds text whose parts have their own colours.
 */
public class ColoredTextBuilder {
    private final SpannableStringBuilder text = new SpannableStringBuilder();

    public ColoredTextBuilder append(String part, int color) {
        if (part != null) {
            int start = text.length();
            text.append(part);
            // The span covers only this part's characters; EXCLUSIVE_EXCLUSIVE keeps text appended
            // later from taking its colour.
            text.setSpan(new ForegroundColorSpan(color), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    public CharSequence build() {
        // Returns the live builder, not a copy.
        return text;
    }
}
