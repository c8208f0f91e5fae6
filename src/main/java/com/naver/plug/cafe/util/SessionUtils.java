package com.naver.plug.cafe.util;

import android.content.Context;

/**
 * The web login cookie and session kept for the signed-in user; null clears them.
 */
public class SessionUtils {
    private static final String NAME = "com.naver.glink.session";

    public static void setLoginCookie(Context context, String cookie) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString("login_cookie", cookie).apply();
    }

    public static void setLoginSession(Context context, String session) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString("login_session", session).apply();
    }
}
