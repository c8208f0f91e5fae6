package com.naver.plug.core.api.request;

import android.content.Context;
import android.os.Build;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Values every request sends: user agent, time zone, language, and the query string encoding.
 */
public class RequestHelper {
    public static String getUserAgent() {
        Context context = GlinkSdk.getContext();
        String version = context == null ? "" : context.getString(R.string.plug_sdk_version);
        return "PlugSdk/" + version + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public static String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }

    /** The device language, e.g. "ko", "en"; Chinese keeps its region, e.g. "zh_TW". */
    public static String getSystemLangCode() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if ("zh".equals(language) && locale.getCountry().length() > 0) {
            return language + "_" + locale.getCountry();
        }
        return language;
    }

    /** "a=1&b=x%20y" from the map, names and values URL-encoded in UTF-8; null values are left out. */
    public static String makeQueryString(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return query.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
