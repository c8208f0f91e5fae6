/*
 * Wraps a PendingAction as a Runnable, so it can be passed wherever a Runnable is expected. run
 * calls the static PendingAction.reload.
 */
package com.naver.plug.moot.ui.article;

final class ReloadRunnable implements Runnable {
    private final ArticleFragment.PendingAction reloader;

    private ReloadRunnable(ArticleFragment.PendingAction reloader) {
        this.reloader = reloader;
    }

    public static Runnable create(ArticleFragment.PendingAction reloader) {
        return new ReloadRunnable(reloader);
    }

    @Override
    public void run() {
        ArticleFragment.PendingAction.reload(this.reloader);
    }
}
