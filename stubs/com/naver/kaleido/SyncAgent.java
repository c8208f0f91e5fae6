// Small in-process replacement of the Kaleido realtime sync client (the maker's library, not served):
// how a client syncs; in one process every change is seen at once.
package com.naver.kaleido;

public class SyncAgent {

    final boolean realtime;

    SyncAgent(boolean realtime) {
        this.realtime = realtime;
    }
}
