/*
 * Routes login, logout, login-state and token queries to one of two providers, picked again on
 * every call from GlinkSdk.isGlinkMode(). The NAVER constant drives the OAuthLogin library, while
 * the MOOT_ID constant drives MootLoginManager and the token kept in LoginPreferences. The
 * singleton's login method either hands back a provider's builder for the caller to configure and
 * execute, or reports an existing login at once and returns a builder that does nothing. Both
 * logout paths clear WebView cookies and the user caches, then post a LoginStateEvent so EventBus
 * subscribers learn the user is logged out.
 */
package com.naver.plug.cafe.login;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.api.analytics.ApiCache;
import com.naver.plug.cafe.ui.AlertDialogFragment;
import com.naver.plug.cafe.util.SessionUtils;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.moot.login.MootLoginBuilder;
import com.naver.plug.moot.login.MootLoginManager;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.data.OAuthLoginState;

public class LoginManager
{
    /**
     * Built eagerly and holds no state of its own, so each instance method only forwards to
     * whichever LoginType is current.
     */
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance()
    {
        return instance;
    }

    /**
     * getLoginType() is read on each call, so a mode change in GlinkSdk switches the answering
     * provider without any object being recreated.
     */
    public boolean isLoggedIn(final Context context)
    {
        return getLoginType().isLoggedIn(context);
    }

    public void logout(final Context context)
    {
        getLoginType().logout(context);
    }

    public String getAccessToken()
    {
        return getLoginType().getAccessToken();
    }

    /**
     * Service id and key sent with plug API requests.
     */
    public static String getServiceId()
    {
        return GlinkSdk.getConfig().serviceId;
    }

    public static String getServiceKey()
    {
        return GlinkSdk.getConfig().serviceKey;
    }

    /**
     * 내부 프로세스를 위한 것이며 외부에서는 사용하지 않는다.
     */
    private static LoginBuilders.LoginBuilder noOpBuilder = new LoginBuilders.LoginBuilder() {
        @Override
        public LoginBuilders.LoginBuilder setAlert(final String alertMessage,
                final AlertDialogFragment.DialogListener listener)
        {
            return this;
        }

        @Override
        public LoginBuilders.LoginBuilder setAlertEnabled(final boolean enabled)
        {
            return this;
        }

        // Does nothing. A caller that chains setAlert and execute on the builder returned for a
        // null context or for a valid login gets no dialog, no login screen and no listener call
        // from it.
        @Override
        public void execute()
        {
        }
    };

    /**
     * 현재 설정 된 토큰 provider에 대한 provider를 반환합니다.
     */
    public static LoginType getLoginType()
    {
        return toLoginType(GlinkSdk.isGlinkMode());
    }

    /**
     * true selects NAVER and false selects MOOT_ID; getLoginType passes in GlinkSdk.isGlinkMode().
     */
    public static LoginType toLoginType(final boolean naverLoginEnabled)
    {
        return naverLoginEnabled ? LoginType.NAVER : LoginType.MOOT_ID;
    }

    /**
     * 로그인 사용자의 id를 가져옵니다.
     */
    public static String getUserId()
    {
        // Reads the user info held by GlinkSdk rather than asking either provider.
        return GlinkSdk.getUserInfo().userId;
    }

    /**
     * 로그인 사용자의 이름을 가져옵니다.
     */
    public static String getUserName()
    {
        return GlinkSdk.getUserInfo().userName;
    }

    private static void clearCookies(final Context context)
    {
        // From API 22, cookies are removed with a null callback and then flushed to storage. Older
        // devices have no flush, so the removal runs between CookieSyncManager startSync and
        // stopSync, and sync() persists it.
        if (Build.VERSION.SDK_INT >= 22) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * In both LoginType constants, createBuilder returns the shared no-op builder when context is
     * null, and performLogin executes the builder without setting any alert.
     */
    interface LoginProvider
    {
        void initOAuth(final Context context);
        LoginBuilders.LoginBuilder createBuilder(final Context context, final Glink.OnLoggedInListener listener);
        void performLogin(final Context context, final Glink.OnLoggedInListener listener);
        void logout(final Context context);
        boolean isLoggedIn(final Context context);
        String getAccessToken();
        boolean needsRefresh(final Context context);
    }

    public enum LoginType implements LoginProvider
    {
        NAVER
        {
            @Override
            public void initOAuth(final Context context)
            {
                if (context == null) {
                    return;
                }

                // Init runs only while the library reports NEED_INIT. Repeated calls from logout,
                // isLoggedIn and needsRefresh therefore reuse the first setup made with the client
                // id and secret from the naver config.
                if (OAuthLoginState.NEED_INIT.equals(OAuthLogin.getInstance().getState(context))) {
                    final String oauthClientId = GlinkSdk.getConfig().naverConfig.clientId;
                    final String oauthClientSecret = GlinkSdk.getConfig().naverConfig.clientSecret;
                    OAuthLogin.getInstance().init(context, oauthClientId, oauthClientSecret, "glink");
                }
            }

            @Override
            public LoginBuilders.LoginBuilder createBuilder(final Context context,
                    final Glink.OnLoggedInListener listener)
            {
                if (context == null) {
                    return LoginManager.noOpBuilder;
                }

                return new NaverLoginBuilder(listener);
            }

            @Override
            public void performLogin(final Context context, final Glink.OnLoggedInListener listener)
            {
                createBuilder(context, listener).execute();
            }

            @Override
            public void logout(final Context context)
            {
                if (context == null) {
                    return;
                }

                // The library is initialised first so that logout does not run against a NEED_INIT
                // state. The OAuth token, WebView cookies, stored login cookie and session, and
                // user caches are all cleared before the logged-out event is posted, so
                // subscribers see the cleared state.
                initOAuth(context);
                OAuthLogin.getInstance().logout(context);
                clearCookies(context);
                SessionUtils.setLoginCookie(context, null);
                SessionUtils.setLoginSession(context, null);
                ApiCache.clearUserCaches();
                EventBus.post(new LoginStateEvent(false));
            }

            @Override
            public boolean isLoggedIn(final Context context)
            {
                // initOAuth runs before the null check but returns early on null itself, so a null
                // context just yields false. Only OK counts as logged in; NEED_REFRESH_TOKEN
                // reports false here and is caught by needsRefresh instead.
                initOAuth(context);
                if (context == null) {
                    return false;
                } else {
                    return OAuthLoginState.OK == OAuthLogin.getInstance().getState(context);
                }
            }

            @Override
            public String getAccessToken()
            {
                // Uses the SDK's stored context because the method takes none. With no context,
                // the result is null.
                Context context = GlinkSdk.getContext();
                if (context == null) {
                    return null;
                }

                return OAuthLogin.getInstance().getAccessToken(context);
            }

            @Override
            public boolean needsRefresh(final Context context)
            {
                initOAuth(context);

                if (context == null) {
                    return false;
                } else {
                    // true only for NEED_REFRESH_TOKEN. LoginManager.login checks this before
                    // isLoggedIn, so an expired token takes the refresh path with alerts off.
                    return OAuthLoginState.NEED_REFRESH_TOKEN == OAuthLogin.getInstance().getState(context);
                }
            }
        },
        MOOT_ID
        {
            @Override
            public void initOAuth(final Context context)
            {
                if (context == null) {
                    return;
                }

                // MootLoginManager is initialised only while it reports NEED_INIT, as in the NAVER
                // branch.
                if (MootLoginManager.getState() == MootLoginManager.MootLoginState.NEED_INIT) {
                    MootLoginManager.init(context);
                }
            }

            @Override
            public LoginBuilders.LoginBuilder createBuilder(final Context context,
                    final Glink.OnLoggedInListener listener)
            {
                if (context == null) {
                    return LoginManager.noOpBuilder;
                }

                return new MootLoginBuilder(listener);
            }

            @Override
            public void performLogin(final Context context, final Glink.OnLoggedInListener listener)
            {
                createBuilder(context, listener).execute();
            }

            @Override
            public void logout(final Context context)
            {
                if (context == null) {
                    return;
                }

                // Unlike NAVER, this path leaves the SessionUtils login cookie and session as they
                // are. It clears the Moot login, the cookies and the user caches, then posts the
                // logged-out event.
                initOAuth(context);
                MootLoginManager.logout();
                clearCookies(context);
                ApiCache.clearUserCaches();
                EventBus.post(new LoginStateEvent(false));
            }

            @Override
            public boolean isLoggedIn(final Context context)
            {
                // Logged in means a non-empty stored token. getToken returns an empty string both
                // when there is no context and when no value is saved, so both cases report false.
                return !(LoginPreferences.getToken(GlinkSdk.getContext()).equals(""));
            }

            @Override
            public String getAccessToken()
            {
                // Returns the stored token, or an empty string rather than null when none is
                // saved.
                return LoginPreferences.getToken(GlinkSdk.getContext());
            }

            @Override
            public boolean needsRefresh(final Context context)
            {
                // Moot tokens never take the refresh path in LoginManager.login; a missing token
                // leads to the full builder instead.
                return false;
            }
        };
    }

    /**
     * Posted on the EventBus with false after each logout, and with the result after each Naver
     * login outcome that reaches the builder's handler.
     */
    public static class LoginStateEvent
    {
        public boolean loggedIn;

        public LoginStateEvent(final boolean isLoggedIn)
        {
            this.loggedIn = isLoggedIn;
        }
    }

    /**
     * 로그인 요청을 수행합니다.
     *
     * @param context 현재 context.
     * @param listener 로그인 완료시 통지받을 리스너.
     * @return the builder to configure and execute; it reports to the listener.
     */
    public LoginBuilders.LoginBuilder login(final Context context, final Glink.OnLoggedInListener listener)
    {
        // A refresh runs the builder with alerts off, so if refresh fails and a full login is
        // needed, the listener gets false instead of a dialog or login screen. A needed login runs
        // the full builder; only a valid login reports true at once.
        if (getLoginType().needsRefresh(context)) {
            return getLoginType().createBuilder(context, listener).setAlertEnabled(false);
        } else if (!getLoginType().isLoggedIn(context)) {
            return getLoginType().createBuilder(context, listener);
        } else {
            // Already logged in: the listener hears true synchronously, and the returned builder
            // does nothing, so calling execute on it does not notify a second time.
            if (listener != null) {
                listener.onLoggedIn(true);
            }
            return noOpBuilder;
        }
    }
}
