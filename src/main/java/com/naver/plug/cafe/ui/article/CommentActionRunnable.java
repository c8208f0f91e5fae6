package com.naver.plug.cafe.ui.article;

import com.naver.plug.cafe.api.analytics.CommentRequests.CommentList;

/**
 * Deferred action that, when run, asks the fragment to confirm deleting the captured comment.
 */
final class CommentActionRunnable implements Runnable {
    private final ArticleFragment fragment;
    private final CommentList.Comment2 comment;

    private CommentActionRunnable(ArticleFragment fragment, CommentList.Comment2 comment) {
        this.fragment = fragment;
        this.comment = comment;
    }

    public static Runnable create(ArticleFragment fragment, CommentList.Comment2 comment) {
        return new CommentActionRunnable(fragment, comment);
    }

    @Override
    public void run() {
        fragment.confirmDeleteComment(comment);
    }
}
