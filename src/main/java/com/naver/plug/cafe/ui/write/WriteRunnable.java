/*
 * When run, passes the WriteActivity fixed by create to the static WriteActivity.runAction.
 */
package com.naver.plug.cafe.ui.write;

final class WriteRunnable implements Runnable {
    private final WriteActivity activity;

    private WriteRunnable(WriteActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(WriteActivity activity) {
        return new WriteRunnable(activity);
    }

    @Override
    public void run() {
        WriteActivity.runAction(activity);
    }
}
