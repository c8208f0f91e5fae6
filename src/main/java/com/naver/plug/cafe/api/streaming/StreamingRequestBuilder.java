/*
 * Collects request parts in a map and serializes them with Gson into one JSON object. Each setter
 * adds or replaces one top-level key and returns the builder for chaining.
 */
package com.naver.plug.cafe.api.streaming;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.naver.glink.android.sdk.GlinkSdk;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class StreamingRequestBuilder {

    private Map<String, Object> data = new HashMap<>();

    private StreamingRequestBuilder() {
        // Every request carries streamingStatus as an empty object, so create().toJson() gives
        // {"streamingStatus":{}}.
        data.put("streamingStatus", Collections.emptyMap());
    }

    public static StreamingRequestBuilder create() {
        return new StreamingRequestBuilder();
    }

    public StreamingRequestBuilder setLiveId(String liveId) {
        // A null or empty liveId leaves any earlier count entry in place. Otherwise count becomes
        // {"liveId": liveId}, replacing any earlier value.
        if (!TextUtils.isEmpty(liveId)) {
            Map<String, String> subData = new HashMap<>();
            subData.put("liveId", liveId);
            data.put("count", subData);
        }
        return this;
    }

    public StreamingRequestBuilder setPlayerStat(boolean isFirst, String liveId, String country,
                                                 String quality, String userId) {
        Map<String, String> oliveStat = new HashMap<>();
        oliveStat.put("isFirst", String.valueOf(isFirst));
        oliveStat.put("liveId", liveId);
        oliveStat.put("countryCode", country);
        oliveStat.put("qualityId", quality);
        oliveStat.put("userId", userId);
        // The OS and player fields are fixed or read from the device and the SDK config; the rest
        // come from the arguments. isFirst is sent as the string "true" or "false".
        oliveStat.put("osType", "ANDROID");
        oliveStat.put("osVer", Build.VERSION.RELEASE);
        oliveStat.put("playerType", "PLUG_SDK_A");
        oliveStat.put("playerVer", GlinkSdk.getConfig().version);
        data.put("oliveStat", oliveStat);
        return this;
    }

    public StreamingRequestBuilder clearTitle() {
        data.put("title", Collections.emptyMap());
        return this;
    }

    public String toJson() {
        return new GsonBuilder().create().toJson(data);
    }
}
