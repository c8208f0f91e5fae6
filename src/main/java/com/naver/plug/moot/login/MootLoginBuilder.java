package com.naver.plug.moot.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.api.analytics.ApiCache;
import com.naver.plug.cafe.login.LoginBuilders;
import com.naver.plug.cafe.login.LoginManager;
import com.naver.plug.cafe.login.LoginPreferences;
import com.naver.plug.cafe.ui.AlertDialogFragment;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.moot.api.request.MootApi;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.nhn.android.naverlogin.ui.OAuthLoginActivity;

/**
 * Runs the moot sign-in: a valid sign-in reports at once; otherwise an optional alert, then the
 * sign-in screen, whose tokens become the moot session; the lounge server then gives the signed-in
 * member's number, which is kept before the sign-in is reported.
 */
public class MootLoginBuilder extends LoginBuilders.BaseLoginBuilder {

    public MootLoginBuilder(Glink.OnLoggedInListener listener) {
        super(listener);
    }

    @Override
    public void execute() {
        final Context context = GlinkSdk.getContext();
        if (context == null) {
            return;
        }
        LoginManager.LoginType.MOOT_ID.initOAuth(context);

        if (MootLoginManager.getState() == MootLoginManager.MootLoginState.OK) {
            notifyResult(true);
        } else if (!alertEnabled) {
            notifyResult(false);
        } else if (TextUtils.isEmpty(alertMessage)) {
            startLogin(context);
        } else {
            AlertDialogFragment.newConfirmBuilder(context, alertMessage).setListener(new AlertDialogFragment.DialogListener(alertCallback) {
                @Override
                public void onPositive(DialogInterface dialog, int which) {
                    super.onPositive(dialog, which);
                    startLogin(context);
                }
            }).show();
        }
    }

    private void notifyResult(boolean success) {
        if (listener != null) {
            listener.onLoggedIn(success);
        }
    }

    private void report(boolean success) {
        ApiCache.clearUserCaches();
        notifyResult(success);
        EventBus.post(new LoginManager.LoginStateEvent(success));
    }

    private void startLogin(final Context context) {
        LoginManager.LoginType.NAVER.initOAuth(context);
        OAuthLogin.mOAuthLoginHandler = new OAuthLoginHandler() {
            @Override
            public void run(boolean success) {
                if (!success) {
                    report(false);
                    return;
                }
                MootLoginManager.onLoggedIn(context, OAuthLogin.getInstance().getAccessToken(context),
                        OAuthLogin.getInstance().getRefreshToken(context));
                // The member signed in: 0 while the number is not known yet asks for the holder of
                // the session token. The sign-in is reported either way.
                MootApi.requestLoungeUser(LoginPreferences.getUserNo(context), response -> {
                    LoginPreferences.setUserNo(context, (int) response.data.userNo);
                    report(true);
                }, error -> report(true));
            }
        };
        Intent intent = new Intent(context, OAuthLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
