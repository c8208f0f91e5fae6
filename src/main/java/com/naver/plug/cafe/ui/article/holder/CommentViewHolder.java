/*
 * Binds one comment row in an article's comment list. bind picks what to show from the comment's
 * deleted, mine and reply flags, whether the list is grouped into threads, and the row's
 * CommentState, which says whether the expanded text is shown. buildContentText renders the body
 * with mentions resolved, formatRepliesMore builds the "more replies" label, and shouldShowDivider
 * decides the separator from the next comment. Every tap goes to the ArticleFragment passed to
 * bind.
 */
package com.naver.plug.cafe.ui.article.holder;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.analytics.CommentRequests.CommentList;
import com.naver.plug.cafe.ui.article.ArticleFragment;
import com.naver.plug.cafe.ui.article.CommentListAdapter;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.TextFormatter;

public class CommentViewHolder {

    private final View itemView;
    private final ImageView profileImage;
    private final ImageView staffImage;
    private final TextView nicknameView;
    private final TextView dateView;
    private final TextView contentView;
    private final View moreActions;
    private final TextView replyView;
    private final TextView translateView;
    private final View moreRepliesLayout;
    private final TextView moreRepliesMessage;
    private final View commentDivider;

    public CommentViewHolder(View itemView) {
        this.itemView = itemView;

        profileImage = (ImageView) itemView.findViewById(R.id.writer_profile_image);
        staffImage = (ImageView) itemView.findViewById(R.id.staff_image);
        nicknameView = (TextView) itemView.findViewById(R.id.writer_nickname);
        dateView = (TextView) itemView.findViewById(R.id.write_date);
        contentView = (TextView) itemView.findViewById(R.id.contents);
        moreActions = itemView.findViewById(R.id.more_actions);
        replyView = (TextView) itemView.findViewById(R.id.reply);
        translateView = (TextView) itemView.findViewById(R.id.translate);
        moreRepliesLayout = itemView.findViewById(R.id.more_replies);
        moreRepliesMessage = (TextView) itemView.findViewById(R.id.more_replies_message);
        commentDivider = itemView.findViewById(R.id.comment_divider);
    }

    /**
     * Builds the localized "more replies" label and colors the first run of the count's digits;
     * e.g. for count 2 the span covers the first "2" in the formatted text. If the digits are not
     * found, the text stays uncolored.
     */
    private CharSequence formatRepliesMore(int count) {
        String format = GlinkSdk.getString(R.string.replies_more_view, count);
        SpannableStringBuilder fragment = new SpannableStringBuilder(format);
        String countString = String.valueOf(count);
        int index = format.indexOf(countString);
        if (index != -1) {
            ForegroundColorSpan fcsRed = new ForegroundColorSpan(Color.parseColor("#3b7adb"));
            fragment.setSpan(fcsRed, index, index + countString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return fragment;
    }

    private CharSequence buildContentText(final ArticleFragment fragment, final CommentList.Comment2 item, final CommentListAdapter.CommentState state) {
        CharSequence charSequence;
        if (item.deleted) {
            charSequence = GlinkSdk.getString(R.string.deleted_comment);
        } else {
            // Expanded rows show the text kept in CommentState, not the comment's own unescaped
            // contents.
            String contentsText = state.expanded ? state.text : item.getUnescapedContents();
            SpannableStringBuilder contents = new SpannableStringBuilder(contentsText);

            // Replace each "@key" mention with the formatted name and color it
            if (item.mentions != null) {
                // Each key replaces only the first "@key" found, and later keys search the text as
                // already changed; e.g. "hi @abc" with the name "Kim" becomes "hi Kim", with the
                // color span on indices 3 to 6.
                for (String key : item.mentions.keySet()) {
                    String at = "@" + key;
                    String mentionName = TextFormatter.format(item.mentions.get(key));
                    int start = TextUtils.indexOf(contents, at);
                    if (start != -1) {
                        contents.replace(start, start + at.length(), mentionName);
                        @ColorInt int color;
                        color = ContextCompat.getColor(fragment.getContext(), R.color.black2);
                        contents.setSpan(new ForegroundColorSpan(color), start, start + mentionName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            charSequence = contents;
        }
        return charSequence;
    }

    /**
     * A divider shows only in a grouped list, only when another comment follows, and only when
     * that comment starts a new thread rather than being a reply, so it separates threads, not
     * replies.
     */
    private boolean shouldShowDivider(CommentList.Comment2 nextComment, boolean groupList) {
        return nextComment != null && groupList && !nextComment.isReply();
    }

    public void bind(final ArticleFragment fragment, final CommentList.Comment2 comment, CommentList.Comment2 nextItem, boolean groupList, final CommentListAdapter.CommentState state) {
        if (fragment == null) return;

        // A comment counts as a reply only in grouped lists; in a flat list a reply row gets the
        // same controls as a top-level comment.
        boolean isReply = groupList && comment.isReply();

        Glide.with(fragment.getContext())
                .load(comment.userProfileImage)
                .asBitmap()
                .error(R.drawable.cf_img_pfdefault)
                .fitCenter()
                .into(new BitmapImageViewTarget(profileImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Same circular avatar treatment as the article header; the default
                        // profile image is used only if loading fails, with no placeholder while
                        // loading.
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(fragment.getResources(), resource);
                        drawable.setCircular(true);
                        setDrawable(drawable);
                    }
                });

        profileImage.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // The avatar stays visible and tappable on deleted comments, so the listener
                // checks deleted itself; the nickname listener does the same.
                if (!comment.deleted) {
                    fragment.showProfileDialog(comment.userIdNo, comment.mine);
                }
            }
        });

        if (comment.deleted) {
            // Deleted comments lose the badge; otherwise setBadgeIcon decides it from the member
            // level.
            staffImage.setVisibility(View.GONE);
        } else {
            ArticleFragment.setBadgeIcon(staffImage, comment.getMemberLevel());
        }

        nicknameView.setVisibility(comment.deleted ? View.GONE : View.VISIBLE);
        nicknameView.setText(comment.userName);
        nicknameView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                if (!comment.deleted) {
                    fragment.showProfileDialog(comment.userIdNo, comment.mine);
                }
            }
        });

        dateView.setText(comment.getFormattedDate());

        // The deleted-comment notice uses a lighter gray than live text.
        @ColorRes int contentTextColor = comment.deleted ? R.color.gray4 : R.color.gray7;
        int contentltextColor = ContextCompat.getColor(fragment.getContext(), contentTextColor);
        contentView.setTextColor(contentltextColor);
        contentView.setText(buildContentText(fragment, comment, state));

        // The overflow menu shows only on the user's own comments that are not deleted and are not
        // replies in a grouped list.
        moreActions.setVisibility(!comment.mine || comment.deleted || isReply ? View.GONE : View.VISIBLE);
        moreActions.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                fragment.showCommentMenu(view, comment);
            }
        });

        // The reply button is hidden on deleted comments and on grouped replies; when shown it
        // calls handleCommentAction with true.
        replyView.setVisibility(comment.deleted || isReply ? View.GONE : View.VISIBLE);
        replyView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                fragment.handleCommentAction(comment, true);
            }
        });

        boolean showTranslate = !comment.deleted && GlinkSdk.isPlugMode();
        // When translate is shown, the reply label gets a small trailing dot drawable that
        // separates the two.
        replyView.setCompoundDrawablesWithIntrinsicBounds(0, 0, showTranslate ? R.drawable.oval_gray_2dp : 0, 0);

        translateView.setVisibility(showTranslate ? View.VISIBLE : View.GONE);
        // The label flips with state.expanded, between the view-original and translation strings.
        String translateText = state.expanded ? GlinkSdk.getString(R.string.view_original) : GlinkSdk.getString(R.string.translation);
        translateView.setText(translateText);
        translateView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                fragment.appendComment(comment);
            }
        });

        // Tapping a grouped reply row or its text calls handleCommentAt with the parent comment's
        // number. Other rows clear both listeners so one left from an earlier bind of this holder
        // no longer fires.
        if (isReply) {
            SafeClickListener onClickListener = new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    fragment.handleCommentAt(comment.parentCommentNo, false);
                }
            };
            itemView.setOnClickListener(onClickListener);
            contentView.setOnClickListener(onClickListener);
        } else {
            itemView.setOnClickListener(null);
            contentView.setOnClickListener(null);
        }

        // Counts the replies beyond the first three; e.g. replyCount 5 gives 2 and shows the link
        // in grouped lists, while 3 or fewer gives zero or less and hides it. The label text is
        // still set when hidden.
        int moreCount = comment.replyCount - 3;
        moreRepliesLayout.setVisibility(groupList && moreCount > 0 ? View.VISIBLE : View.GONE);
        moreRepliesMessage.setText(formatRepliesMore(moreCount));
        moreRepliesLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                fragment.handleCommentAction(comment, false);
            }
        });

        // nextItem is the following comment in the list, or null for the last row, which then gets
        // no divider.
        commentDivider.setVisibility(shouldShowDivider(nextItem, groupList) ? View.VISIBLE : View.GONE);
    }

}
