/*
 * Binds one comment to a reused comment row: the reply indent bar, author profile, body text with
 * an optional image, and the action buttons. bind runs these four steps in order and then sets the
 * divider, and the steps set most views in both branches, so a recycled row does not keep its
 * previous comment's state. Clicks go back to the ArticleFragment passed in. The TranslationState
 * decides whether the body shows translated text and which label the translate button shows.
 * Deleted comments show a gray deleted message and lose the name, level icon, menu, reply and
 * translate controls.
 */
package com.naver.plug.moot.ui.article.holder;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.util.DisplayUtil;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.StringUtils;
import com.naver.plug.cafe.util.image.GlideImageLoader;
import com.naver.plug.moot.common.ImageType;
import com.naver.plug.moot.common.UrlBuilder;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.ui.article.ArticleAdapter;
import com.naver.plug.moot.ui.article.ArticleFragment;

public class CommentViewHolder {

    /**
     * Row root; a no-op click listener is set on it only when actions are hidden, and it is
     * cleared otherwise.
     */
    private final View root;
    private final ImageView profileImage;
    private final ImageView staffImage;
    private final TextView nicknameView;
    private final TextView levelView;
    private final TextView dateView;

    private final TextView contentView;
    // 더보기 액션
    private final View moreActionsView;
    private final TextView replyView;

    // for translation
    private final TextView translateView;

    // 답글 더보기
    private final View moreRepliesView;
    private final TextView moreRepliesMessageView;

    /**
     * Hidden for the last comment in the list.
     */
    private final View divider;
    /**
     * Indent bar shown only for replies deeper than depth 1.
     */
    private final View replyBar;

    /**
     * Holds an attached comment image and its meme and gif badges, all hidden when there is no
     * image.
     */
    private final RelativeLayout imageContainer;
    private final ImageView commentImage;
    private final ImageView memeIcon;
    private final ImageView gifIcon;

    public CommentViewHolder(View view) {
        root = view;
        profileImage = (ImageView) view.findViewById(R.id.writer_profile_image);
        staffImage = (ImageView) view.findViewById(R.id.staff_image);
        nicknameView = (TextView) view.findViewById(R.id.writer_nickname);
        levelView = (TextView) view.findViewById(R.id.writer_level);
        dateView = (TextView) view.findViewById(R.id.write_date);
        contentView = (TextView) view.findViewById(R.id.contents);
        moreActionsView = view.findViewById(R.id.more_actions);
        replyView = (TextView) view.findViewById(R.id.reply);
        translateView = (TextView) view.findViewById(R.id.translate);
        moreRepliesView = view.findViewById(R.id.more_replies);
        moreRepliesMessageView = (TextView) view.findViewById(R.id.more_replies_message);
        divider = view.findViewById(R.id.comment_divider);
        replyBar = view.findViewById(R.id.reply_bar);

        imageContainer = (RelativeLayout) view.findViewById(R.id.layout_image_container);
        commentImage = (ImageView) view.findViewById(R.id.comment_image);
        memeIcon = (ImageView) view.findViewById(R.id.ico_meme);
        gifIcon = (ImageView) view.findViewById(R.id.ico_gif);
    }

    /**
     * Returns early when articleView is null, leaving the row as it was last bound. translation
     * must not be null, since both the body text and the translate label read it.
     */
    public void bind(final ArticleFragment articleView, final Comment comment,
            boolean isLastComment, boolean inThread, final ArticleAdapter.TranslationState translation) {
        if (articleView == null) {
            return;
        }

        bindDepthIndent(comment);
        bindProfile(articleView, comment);
        bindContent(articleView, comment, translation);
        bindActions(articleView, comment, inThread, translation);

        divider.setVisibility(isLastComment ? View.GONE : View.VISIBLE);
    }

    private void bindDepthIndent(Comment comment) {
        // Depth 1 or less shows no bar. Deeper comments indent 8dp plus 13dp per extra level; for
        // example, depth 3 gives 8 + 2 × 13 = 34dp.
        int depth = getDepthValue(comment);
        if (depth > 1) {
            replyBar.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) replyBar.getLayoutParams();
            params.leftMargin = DisplayUtil.dpToPx(8 + (depth - 1) * 13f);
            replyBar.setLayoutParams(params);
        } else {
            replyBar.setVisibility(View.GONE);
        }
    }

    private void bindContent(ArticleFragment articleView, Comment comment,
            ArticleAdapter.TranslationState translation) {
        // Deleted comments draw in gray4, others in gray7.
        int color = ContextCompat.getColor(articleView.getContext(),
                comment.isDeleted() ? R.color.gray4 : R.color.gray7);
        contentView.setTextColor(color);
        contentView.setText(buildCommentText(comment, translation));

        if (hasImage(comment)) {
            imageContainer.setVisibility(View.VISIBLE);
            // getCommentImageUrl has already passed the raw URL through UrlBuilder; this second
            // build adds the viewer image type.
            String url = UrlBuilder.build(
                    getCommentImageUrl(comment), ImageType.VIEWER_IMAGE);
            GlideImageLoader.loadImage(commentImage, url);
            if (isMemeImage(comment)) {
                memeIcon.setVisibility(View.VISIBLE);
            } else {
                memeIcon.setVisibility(View.GONE);
            }
            // The gif badge depends only on the built URL, separately from the meme badge.
            if (GlideImageLoader.isGif(url)) {
                gifIcon.setVisibility(View.VISIBLE);
            } else {
                gifIcon.setVisibility(View.GONE);
            }
        } else {
            imageContainer.setVisibility(View.GONE);
            memeIcon.setVisibility(View.GONE);
            gifIcon.setVisibility(View.GONE);
        }
    }

    private void bindProfile(final ArticleFragment articleView, final Comment comment) {
        String url = UrlBuilder.build(
                comment.getAuthorProfileImage(), ImageType.USER_PROFILE);
        // For a GIF profile image, the circle loader gets the raw author URL with a fixed type
        // query instead of the built URL; other images load rounded from the built URL.
        if (GlideImageLoader.isGif(url)) {
            GlideImageLoader.loadCircleImage(profileImage, comment.getAuthorProfileImage() + "?type=sa150");
        } else {
            GlideImageLoader.loadRoundedImage(profileImage, url);
        }
        // Avatar and nickname both open the author's message view; the deleted check runs at click
        // time against the bound comment.
        profileImage.setOnClickListener(new SafeClickListener() {

            @Override
            public void onSafeClick(View v) {
                if (!comment.isDeleted()) {
                    articleView.showMessage(comment.getUserIdNo(), comment.isMine());
                }
            }

        });

        if (comment.isDeleted()) {
            staffImage.setVisibility(View.GONE);
        } else {
            // For non-deleted authors, the icon is handed to ArticleFragment.showLevelIcon with
            // the member level.
            ArticleFragment.showLevelIcon(staffImage, comment.getCafeMemberLevel());
        }

        nicknameView.setVisibility(comment.isDeleted() ? View.GONE : View.VISIBLE);
        nicknameView.setText(comment.getUserName());
        nicknameView.setOnClickListener(new SafeClickListener() {

            @Override
            public void onSafeClick(View v) {
                if (!comment.isDeleted()) {
                    articleView.showMessage(comment.getUserIdNo(), comment.isMine());
                }
            }

        });

        // The level view may be absent from the layout. With level display on, level 5 reads " |
        // Lv5 " plus the title; otherwise it reads " | " plus the title. Either way, getAuthor
        // must be non-null.
        if (levelView != null) {
            String levelText = comment.getAuthor().isDisplayLevel()
                    ? " | Lv" + comment.getAuthor().getLevel() + " " + comment.getUserTitle()
                    : " | " + comment.getUserTitle();
            levelView.setText(levelText);
        }

        dateView.setText(comment.getFormattedDate());
    }

    private void bindActions(final ArticleFragment articleView, final Comment comment,
            boolean inThread, ArticleAdapter.TranslationState translation) {
        // Replies shown inside a thread lose the menu and reply actions and get a no-op click
        // listener instead.
        boolean hideActions = inThread && comment.isReply();

        moreActionsView.setVisibility(
                comment.isDeleted() || hideActions ? View.GONE : View.VISIBLE);
        moreActionsView.setOnClickListener(new SafeClickListener() {

            @Override
            public void onSafeClick(View v) {
                articleView.showCommentMenu(v, comment);
            }

        });

        replyView.setVisibility(comment.isDeleted() || hideActions ? View.GONE : View.VISIBLE);
        replyView.setOnClickListener(new SafeClickListener() {

            @Override
            public void onSafeClick(View v) {
                articleView.replyToComment(comment, true);
            }

        });

        // 삭제되지 않은 댓글이고 번역이 가능할 때만 번역 버튼 표시
        boolean translationAvailable = !comment.isDeleted() && GlinkSdk.isPlugMode();
        // The reply label gets a trailing drawable only when the translate button is shown next to
        // it.
        replyView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                translationAvailable ? R.drawable.oval_gray_2dp : 0, 0);
        replyView.setTextColor(GlinkSdk.getTheme().primaryColor);
        // for translation
        translateView.setTextColor(GlinkSdk.getTheme().primaryColor);
        translateView.setVisibility(translationAvailable ? View.VISIBLE : View.GONE);
        // The label comes from translation.translated, and a tap hands this comment to the
        // fragment's updateComment.
        translateView.setText(
                translation.translated ? GlinkSdk.getString(R.string.view_original)
                        : GlinkSdk.getString(R.string.translation));
        translateView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                articleView.updateComment(comment);
            }
        });

        if (hideActions) {
            // A no-op listener makes the row and body take taps; in the other branch the listeners
            // are cleared so a recycled row keeps no handler.
            SafeClickListener listener = new SafeClickListener() {

                @Override
                public void onSafeClick(View v) {
                    // do nothing
                }

            };
            root.setOnClickListener(listener);
            contentView.setOnClickListener(listener);
        } else {
            root.setOnClickListener(null);
            contentView.setOnClickListener(null);
        }

        // Counts replies beyond the first three; the link shows only in a thread when this is
        // positive. For example, 5 replies leaves 2.
        int remainReplyCount = comment.getReplyCount() - 3;
        moreRepliesView.setVisibility(inThread && remainReplyCount > 0 ? View.VISIBLE : View.GONE);
        // The text is set even while hidden, so the count here can be zero or negative.
        moreRepliesMessageView.setText(buildRepliesMoreText(remainReplyCount));
        moreRepliesView.setOnClickListener(new SafeClickListener() {

            @Override
            public void onSafeClick(View v) {
                articleView.replyToComment(comment, false);
            }

        });
    }

    private boolean hasImage(Comment comment) {
        return !TextUtils.isEmpty(getCommentImageUrl(comment));
    }

    private String getCommentImageUrl(Comment comment) {
        // Null for a missing comment or image; otherwise the image URL passed through UrlBuilder.
        return (comment == null || comment.getImage() == null ? null
                : UrlBuilder.build(comment.getImage().getImageUrl()));
    }

    private int getDepthValue(Comment comment) {
        return (int) comment.getDepth();
    }

    private CharSequence buildCommentText(Comment comment, ArticleAdapter.TranslationState translation) {
        if (comment.isDeleted()) {
            return GlinkSdk.getString(R.string.deleted_comment);
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Comments deeper than depth 6 start with the mentioned author's name, colored over the
        // name only and followed by a space. For example, a four-letter name spans 0 to 4 and the
        // body starts at 5.
        if (comment.getDepth() > 6 && comment.getMentionCommentAuthor() != null) {
            ForegroundColorSpan mentionSpan = new ForegroundColorSpan(Color.parseColor("#3972b4"));
            int startIndex = builder.length();
            builder.append(comment.getMentionCommentAuthor().getUserName());
            builder.append(" ");
            int endIndex = startIndex + comment.getMentionCommentAuthor().getUserName().length();
            builder.setSpan(mentionSpan, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        // Translated text replaces the body when the state says translated; a null body leaves
        // only the mention, if there is one.
        String body = translation.translated ? translation.translatedText : comment.getText();
        if (body != null) {
            builder.append(body);
        }

        return builder;
    }

    private CharSequence buildRepliesMoreText(int count) {
        String text = GlinkSdk.getString(R.string.replies_more_view, count);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        String numberText = String.valueOf(count);
        // Colors the first place the count's digits appear in the formatted string; if they do not
        // appear, no span is added.
        int idx = text.indexOf(numberText);
        if (idx != -1) {
            ForegroundColorSpan span =
                    new ForegroundColorSpan(Color.parseColor("#3b7adb"));
            builder.setSpan(span, idx, idx + numberText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    private boolean isMemeImage(Comment comment) {
        String imageUrl = getCommentImageUrl(comment);
        // A meme badge needs a non-empty URL without a .gif extension and the image type MEME, so
        // a GIF meme shows only the gif badge.
        return imageUrl != null &&
                !imageUrl.isEmpty() &&
                !StringUtils.hasExtension(imageUrl, ".gif") &&
                comment.getImage().getImageType().equals("MEME");
    }
}
