/*
 * Writes tagged messages to logcat at the debug, info, verbose and error levels. Each Logger
 * carries its tag with "Plug." in front of it. Messages pass through format, which applies
 * String.format only when arguments are given.
 */
package com.naver.plug.cafe.util;

import android.util.Log;

/**
 * Tagged logging to logcat; messages with arguments are formatted with String.format.
 */
public class Logger {
    private static final String PREFIX = "Plug.";
    private final String tag;

    private Logger(String tag) {
        // For example, getLogger("EventBus") gives the tag "Plug.EventBus".
        this.tag = PREFIX + tag;
    }

    public static Logger getLogger(String tag) {
        return new Logger(tag);
    }

    public static Logger create(String tag) {
        return getLogger(tag);
    }

    public void debug(String message, Object... args) {
        Log.d(tag, format(message, args));
    }

    public void info(String message, Object... args) {
        Log.i(tag, format(message, args));
    }

    public void log(String message, Object... args) {
        Log.v(tag, format(message, args));
    }

    public void error(String message, Object... args) {
        Log.e(tag, format(message, args));
    }

    public void error(Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }

    public void logException(Throwable throwable, String message) {
        Log.e(tag, message, throwable);
    }

    private static String format(String message, Object... args) {
        // Without arguments the message is used as it stands, so a lone "%" in "100%" is not read
        // as a format; a null message becomes "null".
        if (message == null || args == null || args.length == 0) {
            return String.valueOf(message);
        }
        try {
            return String.format(message, args);
        } catch (RuntimeException e) {
            return message;
        }
    }
}
