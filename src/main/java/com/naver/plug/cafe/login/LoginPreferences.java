package com.naver.plug.cafe.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.naver.glink.android.sdk.GlinkSdk;

/**
 * Wrapper over the private "UserPreferenceData" preferences file. When the context is null, every
 * setter does nothing and every getter returns its default.
 */
public class LoginPreferences
{
    /**
     * 로그인 토큰을 설정합니다.
     * @param token 로그인 토큰.
     */
    public static void setToken(final Context context, final String token)
    {
        final SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            // apply() writes to disk asynchronously, but a read right after in the same process
            // already sees the new value. Putting null removes the key, so getToken then returns
            // "".
            prefs.edit().putString("token", token).apply();
        }
    }

    /**
     * 로그인 토큰을 가져옵니다.
     * @return 토큰 값. 값이 없는 경우 빈 스트링(“”)을 반환합니다.
     */
    public static String getToken(final Context context)
    {
        final SharedPreferences prefs = getPreferences(context);
        // "" doubles as "no token". Callers such as MOOT_ID.isLoggedIn rely on this never being
        // null.
        return (prefs == null) ? "" : prefs.getString("token", "");
    }

    /**
     * 로그인 리프레시 토큰을 설정합니다.
     * @param refreshToken 로그인 리프레시 토큰.
     */
    public static void setRefreshToken(final Context context, final String refreshToken)
    {
        final SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            prefs.edit().putString("refresh_token", refreshToken).apply();
        }
    }

    /**
     * 로그인 리프레시 토큰을 가져옵니다.
     * @return 로그인 리프레쉬 토큰. 값이 없는 경우 빈 스트링(“”)을 반환합니다.
     */
    public static String getRefreshToken(final Context context)
    {
        final SharedPreferences prefs = getPreferences(context);
        return (prefs == null) ? "" : prefs.getString("refresh_token", "");
    }

    /**
     * 사용자 no를 설정합니다.
     * @param userNo 사용자 no
     */
    public static void setUserNo(final Context context, final int userNo)
    {
        final SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            prefs.edit().putInt("user_no", userNo).apply();
        }
    }

    /**
     * 사용자 no를 가져옵니다.
     * @return 사용자 no 값. 값이 없는 경우 0을 반환합니다.
     */
    public static int getUserNo(final Context context)
    {
        final SharedPreferences prefs = getPreferences(context);
        // 0 means no user number is stored, so a stored 0 can't be told apart from none.
        return (prefs != null) ? prefs.getInt("user_no", 0) : 0;
    }

    /**
     * 인증 시간을 설정합니다.
     */
    public static void setValidateAt(final Context context, final long validateAt)
    {
        final SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            prefs.edit().putLong("validate_at", validateAt).apply();
        }
    }

    /**
     * 인증 시간을 가져옵니다.
     */
    public static long getValidateAt(final Context context)
    {
        final SharedPreferences prefs = getPreferences(context);
        // 0 means no validation time is stored.
        return (prefs != null) ? prefs.getLong("validate_at", 0) : 0;
    }

    /**
     * 디바이스 ID를 설정합니다.
     */
    public static void setDeviceId(final Context context, final String deviceId)
    {
        final SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            prefs.edit().putString("device_id", deviceId).apply();
        }
    }

    /**
     * 디바이스 ID를 가져옵니다.
     */
    public static String getDeviceId(final Context context)
    {
        final SharedPreferences prefs = getPreferences(context);
        return (prefs == null) ? "" : prefs.getString("device_id", "");
    }

    /**
     * API 호스트 프록시를 가져옵니다.
     */
    public static String getApiHostProxy(final Context context)
    {
        final SharedPreferences prefs = getPreferences(context);
        return (prefs == null) ? "" : prefs.getString("api_host_proxy", "");
    }

    /**
     * API 호스트 프록시를 설정합니다.
     */
    public static void setApiHostProxy(final Context context, final String apiHostProxy)
    {
        final SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            prefs.edit().putString("api_host_proxy", apiHostProxy).apply();
        }
    }

    /**
     * API 서버 시간을 설정합니다.
     */
    public static void setApiServerTime(final Context context, final long apiServerTime)
    {
        final SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            prefs.edit().putLong("api_server_time", apiServerTime).apply();
        }
    }

    /**
     * API 프록시 만료 시간을 설정합니다.
     */
    public static void setApiProxyExpiredTime(final Context context, final long expiredTime)
    {
        final SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            prefs.edit().putLong("KEY_API_PROXY_EXPIRED_TIME", expiredTime).apply();
        }
    }

    /**
     * 채널 id를 가져옵니다.
     */
    public static int getChannelId()
    {
        // Uses the SDK-wide context. -1 means no channel id is stored or there is no context.
        SharedPreferences prefs = getPreferences(GlinkSdk.getContext());
        return (prefs != null) ? prefs.getInt("channel_id", -1) : -1;
    }

    private static SharedPreferences getPreferences(final Context context)
    {
        if (context == null) {
            return null;
        } else {
            // MODE_PRIVATE keeps the file readable only by this app.
            return context.getSharedPreferences("UserPreferenceData", Context.MODE_PRIVATE);
        }
    }
}
