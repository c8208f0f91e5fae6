/*
 * Cuts input so a nickname's total width stays within max. Every char above 0x7f counts 2 and any
 * other char counts 1, so a surrogate pair counts 4.
 */
package com.naver.plug.cafe.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Limits a nickname by width: a Korean (Hangul) or other wide character counts 2, any other 1.
 */
public class NicknameLengthFilter implements InputFilter {
    private final int max;

    public NicknameLengthFilter(int max) {
        this.max = max;
    }

    private static int width(CharSequence text, int start, int end) {
        int width = 0;
        for (int i = start; i < end; i++) {
            width += text.charAt(i) > 0x7f ? 2 : 1;
        }
        return width;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The room is max less the width of the text that stays outside the replaced range
        // dstart..dend.
        int room = max - (width(dest, 0, dest.length()) - width(dest, dstart, dend));
        int keep = start;
        // Takes source chars while their total width fits. With max 10 and "ab" already kept
        // (width 2), the input "가나다라마" keeps four chars (width 8).
        while (keep < end && width(source, start, keep + 1) <= room) {
            keep++;
        }
        // Keeps the cut from leaving half of a surrogate pair.
        if (keep < end && keep > start && Character.isHighSurrogate(source.charAt(keep - 1))) {
            keep--;
        }
        // Returning null accepts the whole source unchanged.
        return keep == end ? null : source.subSequence(start, keep);
    }
}
