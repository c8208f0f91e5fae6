package com.naver.plug.cafe.util;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores clicks coming faster than the interval (default 500 ms) after the
 * last one it passed on, so a double tap opens one screen.
 */
public abstract class SafeClickListener implements View.OnClickListener {
    private final long intervalMs;
    private long lastClickTime;

    public SafeClickListener() {
        this(500);
    }

    public SafeClickListener(int intervalMs) {
        this.intervalMs = intervalMs;
    }

    @Override
    public final void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < intervalMs) {
            return;
        }
        lastClickTime = now;
        onSafeClick(view);
    }

    public abstract void onSafeClick(View view);
}
