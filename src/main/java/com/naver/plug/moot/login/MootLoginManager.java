package com.naver.plug.moot.login;

import android.content.Context;
import android.text.TextUtils;

import com.naver.plug.cafe.login.LoginPreferences;

/**
 * State of the moot sign-in. The tokens live in LoginPreferences; init must run before the state
 * says anything but NEED_INIT.
 */
public class MootLoginManager {

    public enum MootLoginState {
        NEED_INIT,
        NEED_LOGIN,
        OK
    }

    private static Context context;

    public static void init(Context context) {
        MootLoginManager.context = context.getApplicationContext();
    }

    public static MootLoginState getState() {
        if (context == null) {
            return MootLoginState.NEED_INIT;
        }
        return TextUtils.isEmpty(LoginPreferences.getToken(context)) ? MootLoginState.NEED_LOGIN : MootLoginState.OK;
    }

    /**
     * The token while signed in, else null.
     */
    public static String getAccessToken() {
        return getState() == MootLoginState.OK ? LoginPreferences.getToken(context) : null;
    }

    /**
     * Keeps the tokens of a completed sign-in.
     */
    static void onLoggedIn(Context context, String token, String refreshToken) {
        init(context);
        LoginPreferences.setToken(context, token);
        LoginPreferences.setRefreshToken(context, refreshToken);
        LoginPreferences.setValidateAt(context, System.currentTimeMillis());
    }

    public static void logout() {
        if (context != null) {
            LoginPreferences.setToken(context, "");
            LoginPreferences.setRefreshToken(context, "");
            LoginPreferences.setUserNo(context, 0);
        }
    }
}
