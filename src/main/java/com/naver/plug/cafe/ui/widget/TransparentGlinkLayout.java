package com.naver.plug.cafe.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The overlay's content layout, whose opacity the opacity bar sets.
 */
public class TransparentGlinkLayout extends FrameLayout {

    public TransparentGlinkLayout(Context context) {
        super(context);
    }

    public TransparentGlinkLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param alpha 0 (invisible) to 255 (opaque).
     */
    public void setWindowAlpha(int alpha) {
        setAlpha(Math.max(0, Math.min(255, alpha)) / 255f);
    }
}
