// Small in-process replacement of the Kaleido realtime sync client (the maker's library, not served):
// who a client acts as.
package com.naver.kaleido;

public class Authentication {

    public enum OwnerType {
        ANONYMOUS,
        NORMAL,
        MASTER
    }

    private final OwnerType ownerType;
    final String token;

    Authentication(OwnerType ownerType, String token) {
        this.ownerType = ownerType;
        this.token = token;
    }

    public OwnerType getOwnerType() {
        return ownerType;
    }
}
