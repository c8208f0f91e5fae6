/*
 * Builds the HTTP headers sent with API requests. getHeaders takes one timestamp and uses it for
 * the signature and, when a session is logged in, for the Authorization header, then adds client,
 * device, locale and time-zone values. getCredentialHeaders extends that map with a one-time
 * credential, and the signature hashes the timestamp with the client id and secret through md5 and
 * toHex.
 */
package com.naver.plug.moot.common;

import android.os.Build;
import android.util.Base64;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.util.ImageLoader;
import com.naver.plug.moot.login.LoginSession;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class RequestHeaders {

    public static String createAuthorization(long timestamp) {
        // authorization : Base64(userNo + "#" + timestamp + "#" + sessionToken)

        String authorization = String.format("%d#%d#%s", LoginSession.getUserNo(), timestamp, LoginSession.getSessionToken());
        // NO_WRAP keeps the Base64 output on one line for use as a header value; for example, user
        // 7, timestamp 1000 and token abc encode the text "7#1000#abc".
        return Base64.encodeToString(authorization.getBytes(), Base64.NO_WRAP);
    }


    private static String md5(String content) {
        String md5 = null;

        try {
            MessageDigest mdigest = MessageDigest.getInstance("md5");
            mdigest.update(content.getBytes(StandardCharsets.UTF_8));
            byte[] digest = mdigest.digest();
            md5 = toHex(digest);
        } catch (Exception e) { }

        return md5;
    }

    private static String toHex(byte[] digest) {
        // Signum 1 reads the bytes as a positive number, so the hex text loses leading zero
        // digits, and the loop restores them up to the 32 digits of a 16-byte MD5 digest. For
        // example, a digest starting with 0x0a yields text starting "a" and gets one "0" put back.
        BigInteger bi = new BigInteger(1, digest);
        StringBuilder hex = new StringBuilder(bi.toString(16));
        while (hex.length() < 32) {
            hex.insert(0, "0");
        }

        return hex.toString();
    }

    public static Map<String, String> getHeaders() {
        // timestamp
        final long timeStamp = System.currentTimeMillis();

        // HEADER : User-Agent
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", getUserAgent());

        // HEADER : Accept-Encoding
        headers.put("Accept-Encoding", "gzip");

        // HEADER : signature
        headers.put("signature", createSignature(timeStamp));

        // HEADER : authorization
        if (LoginSession.isLoggedIn()) {
            // Reuses the timestamp that went into the signature, so both headers are built from
            // the same value.
            headers.put("Authorization", createAuthorization(timeStamp));
        }

        // HEADER : version
        headers.put("version", "20140411");

        // HEADER : deviceId
        headers.put("deviceId", LoginSession.getDeviceId());

        // HEADER : locale
        if (GlinkSdk.getContext() != null && GlinkSdk.getContext().getResources() != null) {
            // Skipped when the SDK context or its resources are null; language carries the full
            // locale string and country is the locale's country upper-cased.
            headers.put("language", GlinkSdk.getContext().getResources().getConfiguration().locale.toString());
            headers.put("country", GlinkSdk.getContext().getResources().getConfiguration().locale.getCountry().toUpperCase());
        }

        // HEADER : deviceTimeZoneMsOffset
        headers.put("DEVICE-TIME-ZONE-MS-OFFSET", String.valueOf(TimeZone.getDefault().getOffset(new Date().getTime())));

        // HEADER : deviceTimeZoneId
        headers.put("DEVICE-TIME-ZONE-ID", TimeZone.getDefault().getID());

        // A new HashMap is built on each call, so getCredentialHeaders can add to it without
        // touching other requests' headers.
        return headers;
    }

    // signature : Base64(timestamp + "#" + md5(timestamp + "#" + clientId + "#" + clientSecret))
    private static String createSignature(long timeStamp) {
        // Only the timestamp goes out unhashed, while the client id and secret enter the header
        // only inside the md5 hash.
        String semiSignature = timeStamp + "#" + md5(timeStamp + "#" + GlinkSdk.getConfig().naverConfig.clientId + "#" + GlinkSdk.getConfig().naverConfig.clientSecret);
        return Base64.encodeToString(semiSignature.getBytes(), Base64.NO_WRAP);
    }

    public static Map<String, String> getCredentialHeaders() {
        Map<String, String> headers = getHeaders();

        headers.put("credential", ImageLoader.getInstance().getCredential());
        // Cleared right after being read, so a stored credential goes into only one header set.
        ImageLoader.getInstance().setCredential("");

        return headers;
    }

    public static String getUserAgent() {
        return String.format("ANDROID/plug-%s(Android %s;%s)", getAppVersion(), getOsVersion(), getDeviceModel());
    }

    public static String getAppVersion() {
        String version = GlinkSdk.getConfig().version;
        String[] split = version.split("\\.");
        if (split.length > 3) {
            version = split[0] + "." + split[1] + "." + split[2];
        }
        return version;
    }

    private static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    private static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
