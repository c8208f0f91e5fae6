/*
 * Binds one comment to a PopupMenu listener: an item click calls the fragment's handleCommentMenu
 * with that comment and the chosen item, and returns its boolean as the handled flag.
 */
package com.naver.plug.cafe.ui.article;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.naver.plug.cafe.api.analytics.CommentRequests.CommentList;

final class CommentMenuListener implements PopupMenu.OnMenuItemClickListener {
    private final ArticleFragment owner;
    /**
     * Fixed at creation, so each comment's popup needs its own listener.
     */
    private final CommentList.Comment2 comment;

    private CommentMenuListener(ArticleFragment owner, CommentList.Comment2 comment) {
        this.owner = owner;
        this.comment = comment;
    }

    public static PopupMenu.OnMenuItemClickListener create(ArticleFragment owner,
            CommentList.Comment2 comment) {
        return new CommentMenuListener(owner, comment);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        return owner.handleCommentMenu(comment, menuItem);
    }
}
