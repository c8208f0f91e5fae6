// Small in-process replacement of the Kaleido realtime sync client (the maker's library, not served):
// makes the sync agent a client connects with.
package com.naver.kaleido;

public class AndroidSyncAgents {

    public static SyncAgent createRealtime(boolean realtime) {
        return new SyncAgent(realtime);
    }
}
