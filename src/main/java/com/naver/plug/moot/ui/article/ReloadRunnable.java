package com.naver.plug.moot.ui.article;

/**
 * Wraps a ReloadHandler as a Runnable, so it can be passed to code that takes one.
 */
final class ReloadRunnable implements Runnable {
    private final ArticleFragment.ReloadHandler reloader;

    private ReloadRunnable(ArticleFragment.ReloadHandler reloader) {
        this.reloader = reloader;
    }

    public static Runnable create(ArticleFragment.ReloadHandler reloader) {
        return new ReloadRunnable(reloader);
    }

    @Override
    public void run() {
        ArticleFragment.ReloadHandler.reload(this.reloader);
    }
}
