/*
 * Assembles a nested map of streaming parameters through chained setters and serializes it to JSON
 * with Gson. A new builder always holds an empty "streamingStatus" object. Each setter adds or
 * replaces one top-level key, so calling a setter twice keeps only the last value.
 */
package com.naver.plug.cafe.api.streaming;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.naver.glink.android.sdk.GlinkSdk;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class StreamingParamsBuilder {
    private Map<String, Object> data = new HashMap<>();

    private StreamingParamsBuilder() {
        data.put("streamingStatus", Collections.emptyMap());
    }

    public static StreamingParamsBuilder create() {
        return new StreamingParamsBuilder();
    }

    /**
     * Stores every value as a string under "oliveStat", isFirst included. It also adds fixed OS
     * type and player type values, the OS release, and the version from the SDK config.
     */
    public StreamingParamsBuilder setOliveStat(boolean isFirst, String liveId, String countryCode, String qualityId, String userId) {
        Map<String, String> oliveStat = new HashMap<>();
        oliveStat.put("isFirst", String.valueOf(isFirst));
        oliveStat.put("liveId", liveId);
        oliveStat.put("countryCode", countryCode);
        oliveStat.put("qualityId", qualityId);
        oliveStat.put("userId", userId);
        oliveStat.put("osType", "ANDROID");
        oliveStat.put("osVer", Build.VERSION.RELEASE);
        oliveStat.put("playerType", "PLUG_SDK_A");
        oliveStat.put("playerVer", GlinkSdk.getConfig().version);

        data.put("oliveStat", oliveStat);

        return this;
    }

    public StreamingParamsBuilder setLiveId(String liveId) {
        // A null or empty liveId leaves the map unchanged; otherwise the id is nested in a map
        // under the "count" key.
        if (!TextUtils.isEmpty(liveId)) {
            Map<String, String> countryCodeMap = new HashMap<>();
            countryCodeMap.put("liveId", liveId);

            data.put("count", countryCodeMap);
        }

        return this;
    }

    public StreamingParamsBuilder setTitle() {
        // Adds "title" as an empty object, not as a title string.
        data.put("title", Collections.emptyMap());

        return this;
    }

    public String toJson() {
        // A new Gson instance is built on each call and serializes the whole map.
        return new GsonBuilder().create().toJson(data);
    }
}
