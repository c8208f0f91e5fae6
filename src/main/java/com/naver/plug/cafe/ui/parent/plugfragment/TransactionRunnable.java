/*
 * Holds a PlugFragmentManager and a PlugFragment so that running it later passes both to
 * PlugFragmentManager.access$3800. Instances are built only through create.
 */
package com.naver.plug.cafe.ui.parent.plugfragment;

final class TransactionRunnable implements Runnable {

    private final PlugFragmentManager manager;

    private final PlugFragment fragment;

    private TransactionRunnable(PlugFragmentManager manager, PlugFragment fragment) {
        this.manager = manager;
        this.fragment = fragment;
    }

    public static Runnable create(PlugFragmentManager manager, PlugFragment fragment) {
        return new TransactionRunnable(manager, fragment);
    }

    @Override
    public void run() {
        PlugFragmentManager.access$3800(manager, this.fragment);
    }
}
