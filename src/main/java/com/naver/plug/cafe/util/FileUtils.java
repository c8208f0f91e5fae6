package com.naver.plug.cafe.util;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.net.URLConnection;

/**
 * File helpers.
 */
public class FileUtils {
    /** The MIME type from the file name's extension, null when unknown. */
    public static String getMimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String extension = dot == -1 ? "" : name.substring(dot + 1).toLowerCase(java.util.Locale.US);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type != null ? type : URLConnection.guessContentTypeFromName(name);
    }
}
