package com.naver.plug.cafe.util;

import android.net.Uri;

/**
 * URL helpers.
 */
public class ImageUrlUtil {
    /** The parsed URL; null or empty gives Uri.EMPTY. */
    public static Uri toUri(String url) {
        return url == null || url.length() == 0 ? Uri.EMPTY : Uri.parse(url);
    }
}
