/*
 * Reads device and locale details straight from the platform on each call; nothing is cached or
 * stored.
 */
package com.naver.plug.cafe.util;

import android.content.Context;
import android.os.Build;

import java.util.Locale;
import java.util.UUID;

/**
 * Facts about the device sent with the logs.
 */
public class DeviceInfo {
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getCountry(Context context) {
        // When the configuration has no locale, the process default locale is used instead.
        Locale locale = context.getResources().getConfiguration().locale;
        return locale == null ? Locale.getDefault().getCountry() : locale.getCountry();
    }

    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale == null ? Locale.getDefault().getLanguage() : locale.getLanguage();
    }

    /** A new random id for this device. */
    public static String generateDeviceId(Context context) {
        // Returns a different id on every call and saves nothing; CafePrefs.getPuuid is the stored
        // one.
        return UUID.randomUUID().toString();
    }
}
