// Small in-process replacement of the Kaleido realtime sync client (the maker's library, not served):
// who may read and write a shared value.
package com.naver.kaleido;

public enum PublicPermission {
    /** Everyone reads; only signed-in clients write. */
    ALL_READ_LOGIN_READ_WRITE,
    /** Everyone reads and writes. */
    ALL_READ_WRITE_LOGIN_READ_WRITE
}
