// Small in-process replacement of the Kaleido realtime sync client (the maker's library, not served):
// the access rule of a shared value.
package com.naver.kaleido;

public class KaleidoAcl {

    final PublicPermission permission;

    private KaleidoAcl(PublicPermission permission) {
        this.permission = permission;
    }

    public static KaleidoAcl create(PublicPermission permission) {
        return new KaleidoAcl(permission);
    }
}
