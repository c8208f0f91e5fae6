/*
 * Static front for login and session calls, where every method forwards its arguments unchanged to
 * one shared AccountDelegate that the SDK installs through setDelegate. setDelegate must run
 * first, because until then the field is null and any other call throws a NullPointerException.
 */
package com.naver.plug.core;

import android.content.Context;

/**
 * 네이버 플러그 로그인 관련 호출을 SDK가 설정한 AccountDelegate 에 위임하는 클래스이다.
 */
public class PlugAccount {
    /**
     * Shared across the process and replaced on each setDelegate call, so the last delegate set
     * receives all later calls.
     */
    private static AccountDelegate delegate;

    /**
     * SDK가 구현해야 하는 Method 내부 interface 이다.
     */
    public interface AccountDelegate {
        void init(Context context);
        void login(Context context, String userId);
        void loginWithCallback(Context context, String userId, LoginCallback loginCallback);
        String getSessionToken();
        void setSessionToken(String sessionToken);
        String getUserId();
        void setUserId(String userId);
        void logout();
    }

    /**
     * 로그인 결과를 전달받는 callback interface 이다.
     */
    public interface LoginCallback {
        void onLoggedIn(boolean isSuccessToLogin);
    }

    public static void init(Context context) {
        delegate.init(context);
    }

    public static void login(Context context, String userId) {
        delegate.login(context, userId);
    }

    /**
     * The login outcome reaches the caller only through LoginCallback.onLoggedIn, called by the
     * delegate.
     */
    public static void loginWithCallback(Context context, String userId, PlugAccount.LoginCallback loginCallback) {
        delegate.loginWithCallback(context, userId, loginCallback);
    }

    public static String getSessionToken() {
        return delegate.getSessionToken();
    }

    public static void setSessionToken(String sessionToken) {
        delegate.setSessionToken(sessionToken);
    }

    public static String getUserId() {
        return delegate.getUserId();
    }

    public static void setUserId(String userId) {
        delegate.setUserId(userId);
    }

    public static void logout() {
        delegate.logout();
    }

    /**
     * There is no null check, so passing null returns the class to the state where every forwarded
     * call fails.
     */
    public static void setDelegate(AccountDelegate accountDelegate) {
        PlugAccount.delegate = accountDelegate;
    }
}
