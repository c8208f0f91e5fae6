// Plain stand-in for the Naver sign-in library (a sign-in service, not rebuilt). It keeps an
// access token and a refresh token in the app's preferences: the stand-in sign-in screen
// (ui.OAuthLoginActivity) completes a login by issuing them, refresh issues a new access token,
// and logout clears both. No server is called.
package com.nhn.android.naverlogin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nhn.android.naverlogin.data.OAuthLoginState;

import java.util.UUID;

public class OAuthLogin {

    private static final String PREFS = "naver_sign_in_stand_in";
    private static final long TOKEN_LIFETIME_MS = 60 * 60 * 1000L;
    private static final OAuthLogin instance = new OAuthLogin();

    /**
     * The handler the sign-in screen reports to; set by the caller before it starts the screen.
     */
    public static OAuthLoginHandler mOAuthLoginHandler;

    private String clientId;

    public static OAuthLogin getInstance() {
        return instance;
    }

    public void init(Context context, String clientId, String clientSecret, String clientName) {
        this.clientId = clientId == null ? "" : clientId;
    }

    public OAuthLoginState getState(Context context) {
        if (clientId == null) {
            return OAuthLoginState.NEED_INIT;
        }
        SharedPreferences prefs = prefs(context);
        if (TextUtils.isEmpty(prefs.getString("refresh_token", null))) {
            return OAuthLoginState.NEED_LOGIN;
        }
        if (TextUtils.isEmpty(prefs.getString("access_token", null))
                || prefs.getLong("expires_at", 0) < System.currentTimeMillis()) {
            return OAuthLoginState.NEED_REFRESH_TOKEN;
        }
        return OAuthLoginState.OK;
    }

    public String getAccessToken(Context context) {
        return getState(context) == OAuthLoginState.OK ? prefs(context).getString("access_token", null) : null;
    }

    public String getRefreshToken(Context context) {
        return prefs(context).getString("refresh_token", null);
    }

    /**
     * Issues a new access token while a refresh token is kept; null when there is none.
     */
    public String refreshAccessToken(Context context) {
        if (TextUtils.isEmpty(getRefreshToken(context))) {
            return null;
        }
        String accessToken = newToken();
        prefs(context).edit().putString("access_token", accessToken)
                .putLong("expires_at", System.currentTimeMillis() + TOKEN_LIFETIME_MS).apply();
        return accessToken;
    }

    /**
     * Called by the sign-in screen when the user signs in.
     */
    public void completeLogin(Context context) {
        prefs(context).edit().putString("refresh_token", newToken()).apply();
        refreshAccessToken(context);
    }

    public void logout(Context context) {
        prefs(context).edit().clear().apply();
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
