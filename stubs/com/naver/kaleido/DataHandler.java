// Small in-process replacement of the Kaleido realtime sync client (the maker's library, not served):
// the callback a data handle's owner gets whenever the shared value changes, by any client.
package com.naver.kaleido;

public interface DataHandler<T> {

    default void onChanged(T data) {
    }
}
