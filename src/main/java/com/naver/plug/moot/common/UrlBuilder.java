package com.naver.plug.moot.common;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.util.TextFormatter;

public class UrlBuilder {

    /**
     * 절대 경로로 넘어오지 않은 이미지 url 의 경우 host 를 붙여준다
     */
    public static String build(String imageUrl) {
        return build(imageUrl, ImageType.NONE);
    }

    public static String build(String imageUrl, ImageType imageType) {
        // Input that TextFormatter treats as empty is returned unchanged; for example, "/a.png"
        // with a typed ImageType becomes the host plus "/a.png?type=" plus its code.
        if (!TextFormatter.isEmpty(imageUrl)) {
            // 1. url build
            if (!imageUrl.contains("http://") && !imageUrl.contains("https://")) {
                imageUrl = GlinkSdk.getConfig().hosts.phinfHost + imageUrl;
            }
            // 2. type build
            if (imageType != ImageType.NONE) {
                final String param = "?type=" + imageType.getCode();
                imageUrl += param;
            }
        }
        return imageUrl;
    }
}
