/*
 * Holds a PlugFragmentManager and a tag so that running it later passes both to
 * PlugFragmentManager.access$3900. Instances are built only through create.
 */
package com.naver.plug.cafe.ui.parent.plugfragment;

final class DismissByTagRunnable implements Runnable {

    private final PlugFragmentManager manager;
    private final String tag;

    private DismissByTagRunnable(PlugFragmentManager manager, String tag) {
        this.manager = manager;
        this.tag = tag;
    }

    public static Runnable create(PlugFragmentManager manager, String tag) {
        return new DismissByTagRunnable(manager, tag);
    }

    @Override
    public void run() {
        PlugFragmentManager.access$3900(manager, tag);
    }
}
