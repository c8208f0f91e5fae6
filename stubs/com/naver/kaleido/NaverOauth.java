// Small in-process replacement of the Kaleido realtime sync client (the maker's library, not served):
// a client signed in with a Naver access token, or anonymous.
package com.naver.kaleido;

public class NaverOauth extends Authentication {

    public NaverOauth(String accessToken, String refreshToken) {
        super(accessToken == null || accessToken.isEmpty() ? OwnerType.ANONYMOUS : OwnerType.NORMAL, accessToken);
    }

    public static NaverOauth Anonymous() {
        return new NaverOauth(null, null);
    }
}
