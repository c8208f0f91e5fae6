/*
 * Runs a Naver OAuth login for the SDK. execute reads the library state, then either refreshes the
 * stored token on a background task or opens OAuthLoginActivity, optionally after a confirm
 * dialog. Results reach the caller through one OAuthLoginHandler built in the constructor, which
 * notifies the listener, clears the user caches and posts a LoginStateEvent. That same handler is
 * placed in OAuthLogin's static handler field before the login activity opens, so the library
 * reports that screen's result through it. With alerts disabled, a needed login reports false
 * instead of showing any UI.
 */
package com.naver.plug.cafe.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.api.analytics.ApiCache;
import com.naver.plug.cafe.api.analytics.CafeApi;
import com.naver.plug.cafe.ui.AlertDialogFragment;
import com.naver.plug.cafe.ui.state.UiStateHelper;
import com.naver.plug.cafe.ui.parent.plugfragment.helper.PlugFragmentHelper;
import com.naver.plug.cafe.ui.widget.progress.ProgressIndicator;
import com.naver.plug.cafe.util.event.EventBus;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.nhn.android.naverlogin.connection.NetworkState;
import com.nhn.android.naverlogin.data.OAuthLoginState;
import com.nhn.android.naverlogin.ui.OAuthLoginActivity;

import java.util.UUID;

public class NaverLoginBuilder extends LoginBuilders.BaseLoginBuilder
{
    private final OAuthLoginHandler loginHandler;

    public NaverLoginBuilder(final Glink.OnLoggedInListener listener)
    {
        super(listener);

        loginHandler = new OAuthLoginHandler() {
            @Override
            public void run(boolean success)
            {
                Context context = GlinkSdk.getContext();
                // Without an SDK context, the result is dropped and the listener is not called.
                if (context == null) {
                    return;
                }

                if (listener != null) {
                    listener.onLoggedIn(success);
                }
                // The user caches are dropped so later calls use the new token. The pending game
                // user is sent (CafeApi.logout) only after success.
                ApiCache.clearUserCaches();
                EventBus.post(new LoginManager.LoginStateEvent(success));

                if (success) {
                    CafeApi.logout(context);
                }
            }
        };
    }

    @Override
    public void execute()
    {
        // The debug strings are built only when DEBUG logging is enabled for this tag.
        if (Log.isLoggable("NaverLoginBuilder", Log.DEBUG)) {
            Log.d("NaverLoginBuilder", "login execute");
            Log.d("NaverLoginBuilder", "alertMessage: " + alertMessage);
            Log.d("NaverLoginBuilder", "handler: " + loginHandler);
        }

        final Context context = GlinkSdk.getContext();
        if (context == null) {
            return;
        }

        // Init runs first so the state read below is not NEED_INIT when the library has not been
        // set up yet.
        LoginManager.LoginType.NAVER.initOAuth(context);

        final OAuthLogin oAuthLogin = OAuthLogin.getInstance();
        final OAuthLoginState state = oAuthLogin.getState(context);
        // Only NEED_LOGIN, OK and NEED_REFRESH_TOKEN are handled; any other state leaves the
        // listener uncalled.
        switch (state) {
            case NEED_LOGIN:
                startLogin(context);

                break;
            case OK:
            // An OK state also refreshes, so each execute with a stored refresh token calls
            // refreshAccessToken. An empty refresh token falls back to the login screen.
            case NEED_REFRESH_TOKEN:
                final String refreshToken = oAuthLogin.getRefreshToken(context);
                if (!TextUtils.isEmpty(refreshToken)) {
                    // 토큰을 갱신합니다.
                    new TokenRefreshTask(context, new TokenRefreshTask.TokenRefreshCallback() {
                        @Override
                        public void onTokenRefreshed(final String newAccessToken)
                        {
                            // A null or empty token means the refresh failed; TextUtils.isEmpty
                            // treats both the same.
                            if (TextUtils.isEmpty(newAccessToken)) {
                                startLogin(context);       // 토큰 갱신에 실패했으므로 다시 로그인합니다.
                            } else {
                                notifyResult(true);
                            }
                        }
                    }).execute();
                } else {
                    startLogin(context);
                }

                break;
        }
    }

    private void notifyResult(final boolean success)
    {
        // Exceptions from the handler, including ones thrown by the listener, are logged and
        // swallowed so that a failing callback does not escape into the refresh task's
        // post-execute step.
        try {
            loginHandler.run(success);
        } catch (Exception e) {
            Log.d("NaverLoginBuilder", e.toString());
        }
    }

    /**
     * 로그인 프로세스를 시작합니다.
     */
    private void startLogin(final Context context)
    {
        // With alerts off, as on the refresh path from LoginManager.login, no UI is shown and the
        // caller gets false. Otherwise an empty message opens the login screen directly, and a
        // non-empty one asks first.
        if (!alertEnabled) {
            notifyResult(false);
        } else {
            if (TextUtils.isEmpty(alertMessage)) {
                startLogin(context, loginHandler);
            } else {
                AlertDialogFragment.newConfirmBuilder(context, alertMessage).setListener(new AlertDialogFragment.DialogListener(alertCallback) {
                    // The positive button starts login; the caller's listener hears every button.
                    @Override
                    public void onPositive(final DialogInterface dialog, final int which)
                    {
                        super.onPositive(dialog, which);
                        startLogin(context, loginHandler);
                    }
                }).show();
            }
        }
    }

    /**
     * 로그인 화면을 시작합니다.
     */
    private void startLogin(final Context context, final OAuthLoginHandler handler)
    {
        // When checkConnectivity returns false, the launch stops here. Its retry listener
        // re-enters this method with the same handler only on success, so a failed retry reaches
        // no listener.
        if (!NetworkState.checkConnectivity(context, true, new NetworkState.RetryListener() {
            @Override
            public void onResult(boolean success)
            {
                if (success) {
                    startLogin(context, handler);
                }
            }
        })) {
            return;
        }

        // The library reports the activity's result through this static field, so it must be set
        // before startActivity. A later login replaces it.
        OAuthLogin.mOAuthLoginHandler = handler;
        final Intent intent = new Intent(context, OAuthLoginActivity.class);

        // When the SDK says the context needs a new task, the login activity is launched as a
        // separate task hidden from recents, and the plug UI is told that an external activity is
        // opening.
        if (GlinkSdk.requiresNewTask(context)) {
            UiStateHelper.onExternalActivityStart();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            PlugFragmentHelper.setOpeningExternalActivity(true);
        }

        context.startActivity(intent);
    }

    /**
     * Refreshes the token on a background thread and delivers the new access token on the UI
     * thread. The progress indicator is keyed by a random UUID so that show and hide pair up on
     * this task's own key.
     */
    private static class TokenRefreshTask extends AsyncTask<Void, Void, String>
    {
        private Context context;
        private TokenRefreshCallback callback;
        private final String progressKey;

        interface TokenRefreshCallback
        {
            void onTokenRefreshed(final String newAccessToken);
        }

        TokenRefreshTask(final Context context, final TokenRefreshCallback callback)
        {
            this.progressKey = UUID.randomUUID().toString();
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute()
        {
            ProgressIndicator.show(progressKey);
        }

        @Override
        protected String doInBackground(final Void... params)
        {
            return OAuthLogin.getInstance().refreshAccessToken(context);
        }

        @Override
        protected void onPostExecute(final String newAccessToken)
        {
            onTokenRefreshed(newAccessToken);
        }

        protected void onTokenRefreshed(final String newAccessToken)
        {
            if (callback != null) {
                callback.onTokenRefreshed(newAccessToken);
            }

            // The callback runs before the indicator is hidden, so a follow-up dialog or login
            // screen starts while progress is still shown.
            ProgressIndicator.hide(progressKey);
        }
    }
}
