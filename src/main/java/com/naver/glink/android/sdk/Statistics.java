package com.naver.glink.android.sdk;

import android.content.Context;

import com.naver.plug.cafe.api.analytics.CafeApi;

/**
 * Usage statistics sent to the SDK's server, e.g. "GSP" when the panel is collapsed.
 */
public class Statistics {
    public static void sendRequest(String type) {
        Context context = GlinkSdk.getContext();
        if (context != null) {
            CafeApi.sendStatistic(context, type);
        }
    }
}
