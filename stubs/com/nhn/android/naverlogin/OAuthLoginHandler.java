// Plain stand-in for the Naver sign-in library (a sign-in service, not rebuilt): the callback that
// the sign-in screen calls with the result.
package com.nhn.android.naverlogin;

public abstract class OAuthLoginHandler {

    public abstract void run(boolean success);
}
