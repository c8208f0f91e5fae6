// Plain stand-in for the Naver sign-in library's sign-in screen (a sign-in service, not rebuilt).
// Opening it signs the user in at once with new tokens, reports success to
// OAuthLogin.mOAuthLoginHandler and closes.
package com.nhn.android.naverlogin.ui;

import android.app.Activity;
import android.os.Bundle;

import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;

public class OAuthLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OAuthLogin.getInstance().completeLogin(this);
        OAuthLoginHandler handler = OAuthLogin.mOAuthLoginHandler;
        if (handler != null) {
            handler.run(true);
        }
        finish();
    }
}
