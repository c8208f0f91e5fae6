package com.naver.plug.cafe.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Limits the text to a number of characters counted as code points, so an emoji counts once and
 * is never cut in half.
 */
public class MaxLengthFilter implements InputFilter {
    private final int max;

    public MaxLengthFilter(int max) {
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int kept = Character.codePointCount(dest, 0, dest.length()) - Character.codePointCount(dest, dstart, dend);
        int room = max - kept;
        int incoming = Character.codePointCount(source, start, end);
        if (incoming <= room) {
            return null;
        }
        if (room <= 0) {
            return "";
        }
        return source.subSequence(start, Character.offsetByCodePoints(source, start, room));
    }
}
