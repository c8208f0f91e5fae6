// Small in-process replacement of the Kaleido realtime sync client (the maker's library, not served):
// one client: its identity, type and key, and whether it is connected.
package com.naver.kaleido;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public class KaleidoClient {

    private final Authentication authentication;
    final String clientType;
    final String clientKey;
    boolean connected;

    KaleidoClient(Authentication authentication, String clientType, String clientKey) {
        this.authentication = authentication;
        this.clientType = clientType;
        this.clientKey = clientKey;
    }

    public Authentication getAuthentication() {
        return authentication;
    }

    public Future<Void> connect(SyncAgent agent) {
        connected = true;
        return CompletableFuture.completedFuture(null);
    }

    /**
     * Changes are shared at once in one process, so a sync has nothing left to send.
     */
    public Future<Void> sync() {
        return CompletableFuture.completedFuture(null);
    }
}
