package com.naver.plug.cafe.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread again and again, each at its own interval (first run one interval
 * after scheduling), until cancel.
 */
public class RepeatTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void schedule(final long intervalMs, final Runnable task) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                task.run();
                handler.postDelayed(this, intervalMs);
            }
        }, intervalMs);
    }

    /** Stops every scheduled task. */
    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }
}
