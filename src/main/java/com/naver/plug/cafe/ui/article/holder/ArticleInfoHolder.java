/*
 * Binds the article header row: writer avatar, badge, nickname, member type, date and the read,
 * like and comment counts. The constructor looks up the child views once from the header view.
 * bind fills them from ArticleViewData plus counts passed in separately, and wires taps back to
 * the fragment. Cafe type "R" hides or blanks the counts. A like count of -1 or a null comment
 * count leaves those views as they were.
 */
package com.naver.plug.cafe.ui.article.holder;

import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.analytics.CommentRequests.CommentList;
import com.naver.plug.cafe.ui.article.ArticleFragment;
import com.naver.plug.cafe.ui.article.ArticleViewData;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.TextFormatter;

public class ArticleInfoHolder {
    private final ImageView profileImage;
    private final ImageView staffImage;
    private final TextView nicknameView;
    private final TextView levelView;
    private final TextView dateView;
    private final TextView readCountView;
    private final TextView likeCountView;
    private final TextView commentsCountView;

    public ArticleInfoHolder(View header) {
        profileImage = (ImageView) header.findViewById(R.id.writer_profile_image);
        staffImage = (ImageView) header.findViewById(R.id.staff_image);
        nicknameView = (TextView) header.findViewById(R.id.writer_nickname);
        levelView = (TextView) header.findViewById(R.id.writer_level);
        dateView = (TextView) header.findViewById(R.id.write_date);
        readCountView = (TextView) header.findViewById(R.id.read_count);
        likeCountView = (TextView) header.findViewById(R.id.like_count);
        commentsCountView = (TextView) header.findViewById(R.id.comments_count);
    }

    public void bind(final ArticleFragment fragment, final ArticleViewData articleData, CommentList.CommentCount commentsCount, boolean isLiked, int likeCount, String cafeType) {
        // Nothing is bound without a fragment, since the context, resources and every click target
        // come from it.
        if (fragment == null) return;

        Glide.with(fragment.getContext())
                .load(articleData.getWriterProfileImageUrl())
                .asBitmap()
                .placeholder(R.drawable.cf_img_pfdefault)
                .fitCenter()
                .into(new BitmapImageViewTarget(profileImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Glide decodes the URL to a bitmap, and this override wraps it in a
                        // circular drawable so the avatar shows round; the default profile image
                        // shows while loading.
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(fragment.getResources(), resource);
                        drawable.setCircular(true);
                        setDrawable(drawable);
                    }
                });

        profileImage.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // The avatar and the nickname open the same profile dialog for the article's
                // writer.
                fragment.showProfileDialog(articleData.getWriterId(), articleData.isWriter());
            }
        });

        ArticleFragment.setBadgeIcon(staffImage, articleData.getWriterMemberLevel());

        nicknameView.setText(articleData.getWriterNickname());
        nicknameView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                fragment.showProfileDialog(articleData.getWriterId(), articleData.isWriter());
            }
        });

        levelView.setText(articleData.getWriterMemberTypeName());
        dateView.setText(articleData.getWriteDate());

        // Cafe type "R" hides the counts
        if ("R".equals(cafeType)) {
            // Only the read count's view is hidden; the like and comment counts keep their views
            // but get empty text under this type.
            readCountView.setVisibility(View.GONE);
        } else {
            readCountView.setText(TextFormatter.formatCount(fragment.getContext(), articleData.getReadCount()));
        }

        // -1 means no like count was given: the text and icon stay as they were, while the click
        // listener below is still attached.
        if (likeCount != -1) {
            if ("R".equals(cafeType)) {
                likeCountView.setText("");
            } else {
                likeCountView.setText(TextFormatter.formatCount(fragment.getContext(), likeCount));
            }
            // The icon shows whether the user liked the article, even under type "R" where the
            // number is blank.
            final int likeImageRes = isLiked ? R.drawable.cf_icon_like1_pressed : R.drawable.cf_icon_like1_normal;
            likeCountView.setCompoundDrawablesWithIntrinsicBounds(likeImageRes, 0, 0, 0);
        }
        likeCountView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                fragment.refreshAll();
            }
        });

        // A null count leaves the comment count text unchanged.
        if (commentsCount != null) {
            if ("R".equals(cafeType)) {
                commentsCountView.setText("");
            } else {
                commentsCountView.setText(TextFormatter.formatCount(fragment.getContext(), commentsCount.comment));
            }
        }
    }
}
