/*
 * Text span that keeps the ForegroundColorSpan coloring, built with color value 0, and also sets
 * the paint's background color each time it is drawn.
 */
package com.naver.plug.cafe.util.span.base;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

import com.naver.plug.cafe.util.DisplayUtil;

public class HashTagEditTextSpan extends ForegroundColorSpan {

    private static final float TEXT_SIZE = DisplayUtil.dpToPx(2.5f);
    private static final int BG_COLOR = Color.parseColor("#00ffffff");


    @Override
    public void updateDrawState(TextPaint textPaint) {
        super.updateDrawState(textPaint);
        // Runs after the parent has set the foreground color, so only the background is changed
        // here.
        textPaint.bgColor = BG_COLOR;
    }

    protected HashTagEditTextSpan() {
        super(0);
    }

}
