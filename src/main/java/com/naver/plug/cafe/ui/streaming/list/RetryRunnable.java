/*
 * Behaves exactly like ReloadRunnable: create() is the only way to build one, and running it calls
 * the fragment's retry().
 */
package com.naver.plug.cafe.ui.streaming.list;

/**
 * Runnable that calls the fragment's retry() when run.
 */
final class RetryRunnable implements Runnable {

    private final StreamingListFragment holder;

    private RetryRunnable(StreamingListFragment holder) {
        this.holder = holder;
    }

    public static Runnable create(StreamingListFragment holder) {
        return new RetryRunnable(holder);
    }

    @Override
    public void run() {
        holder.retry();
    }

}
