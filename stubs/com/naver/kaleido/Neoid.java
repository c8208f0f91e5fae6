// Small in-process replacement of the Kaleido realtime sync client (the maker's library, not served):
// a client signed in with a service's own account token, or anonymous.
package com.naver.kaleido;

public class Neoid extends Authentication {

    public Neoid(String appId, String clientId, String serviceId, String accessToken, String refreshToken) {
        super(accessToken == null || accessToken.isEmpty() ? OwnerType.ANONYMOUS : OwnerType.NORMAL, accessToken);
    }

    public static Neoid Anonymous() {
        return new Neoid(null, null, null, null, null);
    }
}
