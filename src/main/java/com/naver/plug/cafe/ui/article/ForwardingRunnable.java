/*
 * Wraps a Runnable and, when run, just runs the wrapped one, adding no behaviour of its own.
 */
package com.naver.plug.cafe.ui.article;

final class ForwardingRunnable implements Runnable {
    private final Runnable source;

    private ForwardingRunnable(Runnable source) {
        this.source = source;
    }

    public static Runnable create(Runnable source) {
        return new ForwardingRunnable(source);
    }

    @Override
    public void run() {
        source.run();
    }
}
