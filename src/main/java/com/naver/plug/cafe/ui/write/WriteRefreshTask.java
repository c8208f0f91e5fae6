/*
 * Calls refresh on the WriteActivity fixed by create, so that refresh can be handed to anything
 * that takes a Runnable.
 */
package com.naver.plug.cafe.ui.write;

final class WriteRefreshTask implements Runnable {
    private final WriteActivity activity;

    private WriteRefreshTask(WriteActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(WriteActivity activity) {
        return new WriteRefreshTask(activity);
    }

    @Override
    public void run() {
        activity.refresh();
    }
}
