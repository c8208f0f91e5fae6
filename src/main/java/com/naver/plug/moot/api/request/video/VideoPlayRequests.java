/*
 * Builds the GET request that fetches a playable VideoUrl for a video id from the configured video
 * infra host. It sends the caller's key, a fixed device-type value and a service id that depends
 * on whether the SDK runs in plug mode.
 */
package com.naver.plug.moot.api.request.video;

import com.android.volley.Request.Method;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestBuilder;
import com.naver.plug.moot.model.video.VideoUrl;

import java.util.HashMap;
import java.util.Map;

public class VideoPlayRequests {

    /**
     * Chooses the sid parameter: 22027 in plug mode, 2027 otherwise.
     */
    private static int getServiceId() {
        if (GlinkSdk.isPlugMode()) {
            return 22027;

        } else {
            return 2027;
        }
    }

    public static Request<VideoUrl> createPlayRequest(String id, String key) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("key", key);
        parameters.put("sid", String.valueOf(getServiceId()));
        parameters.put("devt", "nmp_a");

        // The id becomes the last path segment; for example, id "abc" gives "/vod/play/v2.0/abc".
        String path = "/vod/play/v2.0/" + id;
        // The response body is parsed as VideoUrl, with a timeout of 10 * 1000 = 10,000 ms.
        return new RequestBuilder<VideoUrl>()
                .method(Method.GET)
                .host(GlinkSdk.getConfig().hosts.videoInfraHost)
                .path(path)
                .parameters(parameters)
                .responseClass(VideoUrl.class)
                .timeoutMs(10 * 1000)
                .toRequest();
    }
}
