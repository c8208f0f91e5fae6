/*
 * Wraps a PlugFragmentManager in a Runnable whose run passes that manager to
 * PlugFragmentManager.access$3700. Instances come only from create.
 */
package com.naver.plug.cafe.ui.parent.plugfragment;

final class DismissRunnable implements Runnable {

    private final PlugFragmentManager manager;

    private DismissRunnable(PlugFragmentManager manager) {
        this.manager = manager;
    }

    public static Runnable create(PlugFragmentManager manager) {
        return new DismissRunnable(manager);
    }

    @Override
    public void run() {
        PlugFragmentManager.access$3700(manager);
    }
}
