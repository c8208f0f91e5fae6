package com.naver.plug.cafe.util;

import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a screen-enter or click event to the log host (through api.analytics.JackpotLogger).
 */
public class JackpotLogger {
    public static void log(JackpotEvent event) {
        log(event, null);
    }

    /** The event about one item (an article, a stream); id may be null. */
    public static void log(JackpotEvent event, Object id) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", event.getType());
        params.put("code", event.getCode());
        params.put("time", System.currentTimeMillis());
        if (id != null) {
            params.put("id", String.valueOf(id));
        }
        com.naver.plug.cafe.api.analytics.JackpotLogger.logEvent(params);
    }
}
