/*
 * Binds an article's author details and counters into a post header view. The constructor looks up
 * the child views once and strips the date's drawables and left margin. bind then fills the views
 * from ArticleViewData and wires their taps back to the ArticleFragment: the profile image and
 * nickname open the author's message view, and the like counter forwards to the fragment's like
 * handler. bind may run again on the same holder, replacing text and listeners.
 */
package com.naver.plug.moot.ui.post.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.TextFormatter;
import com.naver.plug.cafe.util.image.GlideImageLoader;
import com.naver.plug.moot.common.UrlBuilder;
import com.naver.plug.moot.ui.article.ArticleFragment;
import com.naver.plug.moot.ui.article.ArticleViewData;

public class PostHeaderHolder {
    private final ImageView profileImage;
    private final ImageView staffImage;
    private final TextView nickname;
    private final TextView level;
    private final TextView date;

    private final TextView readCount;
    private final TextView likeCount;
    private final TextView commentsCount;

    public PostHeaderHolder(View view) {
        profileImage = (ImageView) view.findViewById(R.id.writer_profile_image);
        staffImage = (ImageView) view.findViewById(R.id.staff_image);
        nickname = (TextView) view.findViewById(R.id.writer_nickname);
        level = (TextView) view.findViewById(R.id.writer_level);
        date = (TextView) view.findViewById(R.id.write_date);

        readCount = (TextView) view.findViewById(R.id.read_count);
        likeCount = (TextView) view.findViewById(R.id.like_count);
        commentsCount = (TextView) view.findViewById(R.id.comments_count);

        // Clears any drawables on the date text and zeroes its left margin, but only when its
        // parent gives it RelativeLayout params; other layout param types are left unchanged.
        date.setCompoundDrawables(null, null, null, null);
        ViewGroup.LayoutParams params = date.getLayoutParams();
        if (params instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) params).leftMargin = 0;
        }

    }

    /**
     * Returns without touching any view when fragment is null, so the views keep whatever the
     * previous bind set. A type of "R" hides the read count and blanks the like text. A likeCounts
     * of -1 skips both the like text and its icon, though the like click listener is still
     * attached.
     */
    public void bind(final ArticleFragment fragment, final ArticleViewData article, boolean isLike, int likeCounts, String type) {
        if (fragment == null) {
            return;
        }

        String profileSrc = UrlBuilder.build(article.getAuthorProfileImageUrl());
        // The GIF test runs on the built URL, but the GIF branch loads the raw profile URL with
        // the sa150 query appended and crops it to a circle; every other image loads from the
        // built URL with rounded corners.
        if (GlideImageLoader.isGif(profileSrc)) {
            GlideImageLoader.loadCircleImage(profileImage, article.getAuthorProfileImageUrl() + "?type=sa150");
        } else {
            GlideImageLoader.loadRoundedImage(profileImage, profileSrc);
        }

        // The profile image and the nickname open the same message view for the author, passing
        // whether the post belongs to the current user.
        profileImage.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                fragment.showMessage(article.getAuthorUserNo(), article.isMyPost());
            }
        });

        ArticleFragment.showLevelIcon(staffImage, article.getAuthorLevel());

        nickname.setText(article.getAuthorUserName());
        nickname.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                fragment.showMessage(article.getAuthorUserNo(), article.isMyPost());
            }
        });

        // With the level shown, level 5 and title "Member", this gives " | Lv5 Member"; with it
        // hidden, just " | Member".
        String levelString = article.isAuthorDisplayLevel() ? " | Lv" + article.getAuthorLevel() + " " + article.getAuthorUserTitle() : " | " + article.getAuthorUserTitle();
        level.setText(levelString);

        date.setText(article.getFormattedCreatedAt());

        // Nothing here sets the read count back to VISIBLE, so once a bind with type "R" hides it,
        // a later bind with another type leaves it hidden.
        if ("R".equals(type)) {
            readCount.setVisibility(View.GONE);
        } else {
            readCount.setText(TextFormatter.formatCount(fragment.getContext(), article.getReadCount()));
        }

        if (likeCounts != -1) {
            if ("R".equals(type)) {
                likeCount.setText("");
            } else {
                likeCount.setText(TextFormatter.formatCount(fragment.getContext(), likeCounts));
            }

            // The icon depends only on isLike, pressed when liked and normal otherwise, and is
            // drawn at its intrinsic size to the left of the count.
            int resId = R.drawable.cf_icon_like1_normal;
            if (isLike) {
                resId = R.drawable.cf_icon_like1_pressed;
            }

            likeCount.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        }

        likeCount.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                fragment.onLikeButtonClicked();
            }
        });

        // The comment count is always formatted through TextFormatter with the fragment's context,
        // regardless of type.
        commentsCount.setText(TextFormatter.formatCount(fragment.getContext(), article.getCommentCount()));
    }
}
