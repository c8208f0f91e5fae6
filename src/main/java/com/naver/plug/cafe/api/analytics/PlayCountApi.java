/*
 * Builds a play-count report for a video. Device and client fields plus the video id are gathered
 * into a map, serialized to JSON with Gson, and sent as the single form parameter p in a POST to
 * the configured play-log host with a 10-second timeout.
 */
package com.naver.plug.cafe.api.analytics;

import android.os.Build;
import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.google.gson.GsonBuilder;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestBuilder;

import java.util.HashMap;
import java.util.Map;

public class PlayCountApi {

    public static class PlayCountResponse extends Response {
    }

    private static int getSid() {
        // The service id depends on the SDK mode; UploadApi chooses it the same way.
        return GlinkSdk.isPlugMode() ? 22027 : 2027;
    }

    public static Request<PlayCountResponse> requestPlayCount(String videoId) {
        String playCountHost = GlinkSdk.getConfig().hosts.playlogHost;
        // With no play-log host configured no request is built, and null is returned, so callers
        // must check for it.
        if (TextUtils.isEmpty(playCountHost)) {
            return null;
        }
        Map hashMap = new HashMap();
        hashMap.put("sid", String.valueOf(getSid()));
        hashMap.put("pt", "plug_a");
        hashMap.put("inout", "in");
        hashMap.put("os", "android");
        hashMap.put("stp", "0");
        hashMap.put("vt", "");
        hashMap.put("cc", "");
        hashMap.put("pv", "2.0.0");
        hashMap.put("d", Build.MODEL);
        hashMap.put("osv", String.valueOf(Build.VERSION.RELEASE));
        hashMap.put("vid", videoId);
        String json = new GsonBuilder().create().toJson(hashMap);
        Map hashMap2 = new HashMap();
        hashMap2.put("p", json);
        return new RequestBuilder<>().method(Method.POST).host(playCountHost).path("/rmcnmv/rmcnmv/PlayCount.json").parameters(hashMap2).responseClass(PlayCountResponse.class).timeoutMs(10000).toRequest();
    }
}
