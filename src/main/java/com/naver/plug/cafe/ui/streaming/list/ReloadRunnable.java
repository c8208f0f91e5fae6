/*
 * Wraps the fragment so its retry() can be passed anywhere a Runnable is accepted; the private
 * constructor makes create() the only way to obtain one.
 */
package com.naver.plug.cafe.ui.streaming.list;

/**
 * Runnable that calls the fragment's retry() when run.
 */
final class ReloadRunnable implements Runnable {

    private final StreamingListFragment holder;

    private ReloadRunnable(StreamingListFragment holder) {
        this.holder = holder;
    }

    public static Runnable create(StreamingListFragment holder) {
        return new ReloadRunnable(holder);
    }

    @Override
    public void run() {
        holder.retry();
    }

}
