package com.naver.plug.cafe.util;

import java.util.Locale;

/**
 * Durations for display, from milliseconds.
 */
public class TimeFormatter {
    /** "01:02:03" (hours always shown), for a running broadcast. */
    public static String formatDuration(int millis) {
        int seconds = Math.max(0, millis / 1000);
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** "2:03", or "1:02:03" from one hour, for a video's play time. */
    public static String formatPlayTime(long millis) {
        long seconds = Math.max(0, millis / 1000);
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
