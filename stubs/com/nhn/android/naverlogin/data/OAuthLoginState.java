// Plain stand-in for the Naver sign-in library (a sign-in service, not rebuilt): the login states
// the SDK reads from OAuthLogin.getState.
package com.nhn.android.naverlogin.data;

public enum OAuthLoginState {
    NEED_INIT,
    NEED_LOGIN,
    NEED_REFRESH_TOKEN,
    OK
}
