/*
 * Holds one callback interface that reports a single boolean result.
 */
package com.naver.plug.cafe.util;

/**
 * Callback types.
 */
public class CallbackUtil {
    public interface BooleanCallback {
        void onResult(boolean result);
    }
}
