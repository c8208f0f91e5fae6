package com.naver.plug.cafe.ui.article;

import com.naver.plug.cafe.model.Comment;

/**
 * Deferred action that, when run, asks the fragment to confirm deleting the captured comment.
 */
final class CommentActionRunnable implements Runnable {
    private final ArticleFragment fragment;
    private final Comment comment;

    private CommentActionRunnable(ArticleFragment fragment, Comment comment) {
        this.fragment = fragment;
        this.comment = comment;
    }

    public static Runnable create(ArticleFragment fragment, Comment comment) {
        return new CommentActionRunnable(fragment, comment);
    }

    @Override
    public void run() {
        fragment.confirmDeleteComment(comment);
    }
}
