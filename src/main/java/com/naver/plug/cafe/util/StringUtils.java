package com.naver.plug.cafe.util;

import android.net.Uri;

/**
 * String helpers.
 */
public class StringUtils {
    /** The URL's path (query left out) ends with the extension, ignoring case. */
    public static boolean hasExtension(String url, String extension) {
        if (url == null || extension == null) {
            return false;
        }
        String path = Uri.parse(url).getPath();
        return path != null && path.toLowerCase(java.util.Locale.US).endsWith(extension.toLowerCase(java.util.Locale.US));
    }
}
