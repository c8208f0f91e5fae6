package com.naver.plug.cafe.ui.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds a list and, while enabled, a view floating at its top (a menu selector that scrolled out
 * of the list header).
 */
public class ScrollListenerLayout extends FrameLayout {

    private View floatingView;
    private boolean enabled;

    public ScrollListenerLayout(Context context) {
        super(context);
    }

    public ScrollListenerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the floating view only while enabled.
     */
    public void setEnable(boolean enable) {
        this.enabled = enable;
        if (floatingView != null) {
            floatingView.setVisibility(enable ? VISIBLE : GONE);
        }
    }

    public void setNestedScrollEnable(boolean enable) {
        if (Build.VERSION.SDK_INT >= 21) {
            setNestedScrollingEnabled(enable);
        }
    }

    /**
     * The view must have no parent.
     */
    public void addFloatingView(View view) {
        if (view == null) {
            return;
        }
        floatingView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        view.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void removeFloatingView(View view) {
        if (view != null && view == floatingView) {
            removeView(view);
            view.setVisibility(VISIBLE);
            floatingView = null;
        }
    }

    public boolean isFloating() {
        return floatingView != null;
    }

    public void resetScroll() {
        scrollTo(0, 0);
    }
}
