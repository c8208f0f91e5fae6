/*
 * Backs PlugAccount with the SDK's login pieces. User ids are stored as the session user in
 * CafePrefs. Session tokens are written to LoginPreferences and read back as LoginManager's access
 * token. Login passes the user id to CafeApi.login, and logout goes through LoginManager.
 */
package com.naver.plug.core;

import android.app.Activity;
import android.content.Context;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.api.analytics.CafeApi;
import com.naver.plug.cafe.login.LoginManager;
import com.naver.plug.cafe.login.LoginPreferences;
import com.naver.plug.cafe.util.CafePrefs;

/**
 * The SDK's side of PlugAccount (registered by GlinkSdk.init): the game user id goes to the
 * session user (CafeApi.login), the session token is the login token.
 */
public class SdkAccountDelegate implements PlugAccount.AccountDelegate {
    @Override
    public void init(Context context) {
        // Only an Activity starts the SDK; with any other context this call does nothing.
        if (context instanceof Activity) {
            GlinkSdk.init((Activity) context);
        }
    }

    @Override
    public void login(Context context, String userId) {
        CafeApi.login(context, userId);
    }

    @Override
    public void loginWithCallback(Context context, String userId, final PlugAccount.LoginCallback loginCallback) {
        // Makes the same CafeApi.login call as login before starting the LoginManager login flow.
        CafeApi.login(context, userId);
        LoginManager.getInstance().login(context, new Glink.OnLoggedInListener() {
            @Override
            public void onLoggedIn(boolean isSuccessToLogin) {
                // The callback is optional: login runs even when it is null, and the success flag
                // is passed on unchanged.
                if (loginCallback != null) {
                    loginCallback.onLoggedIn(isSuccessToLogin);
                }
            }
        }).execute();
    }

    @Override
    public String getSessionToken() {
        return LoginManager.getInstance().getAccessToken();
    }

    @Override
    public void setSessionToken(String sessionToken) {
        // The token is written to LoginPreferences, while getSessionToken reads LoginManager's
        // access token.
        LoginPreferences.setToken(GlinkSdk.getContext(), sessionToken);
    }

    @Override
    public String getUserId() {
        return CafePrefs.getUser(GlinkSdk.getContext()).gameUserId;
    }

    @Override
    public void setUserId(String userId) {
        // Replaces the stored session user with one built from the id alone.
        CafePrefs.setUser(GlinkSdk.getContext(), new CafePrefs.SessionUser(userId));
    }

    @Override
    public void logout() {
        LoginManager.getInstance().logout(GlinkSdk.getContext());
    }
}
