/*
 * Answers questions about the device's network through Android's ConnectivityManager: whether one
 * is connected, whether a type is mobile or Wi-Fi, which generation a mobile subtype belongs to,
 * and a short text description. isConnected and getNetworkDescription fetch the active NetworkInfo
 * on each call, so their results follow the current connection.
 */
package com.obderia.sdk.client.core.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

final public class NetworkUtils {

    public static NetworkInfo getActiveNetworkInfo2(Context context) {
        // getActiveNetworkInfo returns null when there is no active network, so callers must
        // handle null.
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public static boolean isMobileType(int networkType) {
        return ConnectivityManager.TYPE_MOBILE == networkType;
    }

    public static boolean isWifiType(int networkType) {
        return ConnectivityManager.TYPE_WIFI == networkType;
    }

    public static boolean isConnected(Context context) {
        NetworkInfo networkinfo = getActiveNetworkInfo2(context);

        // No active network counts as not connected.
        return (networkinfo != null && networkinfo.isConnected());
    }

    /**
     * Maps a TelephonyManager subtype to "2G", "3G" or "4G"; any other value, including unknown
     * types, gives "Other".
     */
    public static String getNetworkGeneration(int type) {
        String generation = "Other";

        switch (type) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                generation = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                generation = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                generation = "4G";
                break;
        }

        return String.format("%s", generation);
    }

    public static String getNetworkDescription(Context context) {
        NetworkInfo networkinfo = getActiveNetworkInfo2(context);
        String description = null;

        if (networkinfo != null && networkinfo.isConnected()) {
            int type = networkinfo.getType();

            // Mobile gives type, generation and subtype name, as in MOBILE[4G:LTE]; Wi-Fi gives
            // the bare name such as WIFI; other types are put in parentheses, as in (ETHERNET).
            // Without a connected network the result is null.
            if (isMobileType(type)) {
                description = String.format("%s[%s:%s]", networkinfo.getTypeName(), getNetworkGeneration(networkinfo.getSubtype()), networkinfo.getSubtypeName());
            } else if (isWifiType(type)) {
                description = String.format("%s", networkinfo.getTypeName());
            } else {
                description = String.format("(%s)", networkinfo.getTypeName());
            }
        }

        return description;
    }


}
