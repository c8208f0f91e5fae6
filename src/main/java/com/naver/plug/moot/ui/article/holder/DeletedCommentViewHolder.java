/*
 * Binds a placeholder row for a removed comment: the reply indent bar, a deletion message and the
 * divider. The indent follows the same depth rule as the regular comment row, and the message is
 * chosen from the comment's deletion flags.
 */
package com.naver.plug.moot.ui.article.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.util.DisplayUtil;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.ui.article.ArticleFragment;

public class DeletedCommentViewHolder {

    private final View root;
    private final TextView contentView;

    private final View divider;
    private final View replyBar;

    public DeletedCommentViewHolder(View view) {
        root = view;
        contentView = (TextView) view.findViewById(R.id.contents);
        divider = view.findViewById(R.id.comment_divider);
        replyBar = view.findViewById(R.id.reply_bar);
    }

    public void bind(ArticleFragment articleView, Comment comment, boolean isLastComment) {
        // Returns early when articleView is null, leaving the row unbound.
        if (articleView == null) {
            return;
        }

        bindDepthIndent(comment);
        contentView.setText(getDeletionText(comment));
        divider.setVisibility(isLastComment ? View.GONE : View.VISIBLE);
    }

    private void bindDepthIndent(Comment comment) {
        int depth = getDepthValue(comment);
        if (depth > 1) {
            replyBar.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) replyBar.getLayoutParams();
            // 8dp base plus 13dp for each level beyond the first; depth 2 gives 21dp.
            params.leftMargin = DisplayUtil.dpToPx(8 + (depth - 1) * 13f);
            replyBar.setLayoutParams(params);
        } else {
            replyBar.setVisibility(View.GONE);
        }
    }

    private String getDeletionText(Comment comment) {
        // Flags are checked in order: isDeleted or forced deletion gives the admin message, user
        // deletion gives the user message, and a comment with none of these flags gets an empty
        // string.
        if (comment.isDeleted()) {
            return GlinkSdk.getString(R.string.comment_deletion_by_admin);
        }

        if (comment.isForcedDeletion()) {
            return GlinkSdk.getString(R.string.comment_deletion_by_admin);
        }

        if (comment.isUserDeletion()) {
            return GlinkSdk.getString(R.string.comment_deletion_by_user);
        }

        return "";
    }

    private int getDepthValue(Comment comment) {
        return (int) comment.getDepth();
    }

}
