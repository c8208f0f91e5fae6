/*
 * Runnable that, when run, asks the given ArticleFragment to retry loading by calling its retry
 * method, so a retry can be posted or scheduled.
 */
package com.naver.plug.cafe.ui.article;

final class ArticleLoadRunnable implements Runnable {
    private final ArticleFragment fragment;

    private ArticleLoadRunnable(ArticleFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(ArticleFragment fragment) {
        return new ArticleLoadRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.retry();
    }
}
