/*
 * Looks up an article row's views once and fills them from an Article on each bind. bind sets
 * every view on every call, so a reused row never keeps text or visibility from the article it
 * showed before.
 */
package com.naver.plug.cafe.ui.board.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.model.Article;
import com.naver.plug.cafe.ui.articles.ArticleViews;
import com.naver.plug.cafe.util.TextFormatter;

public class ArticleItemHolder {
    private final TextView titleView;
    private final TextView writerView;
    private final TextView dateView;
    private final TextView viewCountView;
    private final TextView commentCountView;
    private final View thumbnailLayout;
    private final ImageView thumbnailImage;
    private final ImageView movieIcon;
    private final ImageView gifIcon;

    public ArticleItemHolder(View view) {
        titleView = (TextView) view.findViewById(R.id.title);
        writerView = (TextView) view.findViewById(R.id.writer_nickname);
        dateView = (TextView) view.findViewById(R.id.write_date);
        viewCountView = (TextView) view.findViewById(R.id.view_count);
        commentCountView = (TextView) view.findViewById(R.id.comment_count);
        thumbnailLayout = view.findViewById(R.id.thumbnail_layout);
        thumbnailImage = (ImageView) view.findViewById(R.id.thumbnail_image);
        movieIcon = (ImageView) view.findViewById(R.id.movie_icon);
        gifIcon = (ImageView) view.findViewById(R.id.gif_icon);
    }

    public void bind(Context context, Article article, String cafeType, String keyword) {
        // With a non-empty cafeType, the subject has its <b> and </b> tags removed and is passed
        // to ArticleViews.highlightKeyword with cafeType and the theme's primary color; otherwise
        // it is shown unchanged, tags included.
        if (TextUtils.isEmpty(cafeType)) {
            titleView.setText(article.subject);
        } else {
            CharSequence title = ArticleViews.highlightKeyword(article.subject.replaceAll("<b>", "").replaceAll("</b>", ""), cafeType, GlinkSdk.getTheme().primaryColor);
            titleView.setText(title);
        }
        writerView.setText(article.writerNickname);
        dateView.setText(article.getFormattedWriteDate());
        // A keyword of "R" blanks the comment count and hides the view count; otherwise the counts
        // are passed to TextFormatter.formatCount with 999 and 9999.
        if ("R".equals(keyword)) {
            commentCountView.setText("");
        } else {
            commentCountView.setText(TextFormatter.formatCount(context, article.commentCount, 999));
        }
        if (GlinkSdk.isReadCountHidden() || "R".equals(keyword)) {
            // 8 and 0 are View.GONE and View.VISIBLE; the view count is hidden when the SDK hides
            // read counts or for the "R" keyword.
            viewCountView.setVisibility(8);
        } else {
            viewCountView.setVisibility(0);
            viewCountView.setText(TextFormatter.formatCount(context, article.readCount, 9999));
        }
        if (TextUtils.isEmpty(article.thumbnailImage)) {
            // Glide loads a center-cropped image only when a thumbnail URL exists; otherwise the
            // whole thumbnail area is removed from layout.
            thumbnailLayout.setVisibility(8);
        } else {
            thumbnailLayout.setVisibility(0);
            Glide.with(context).load(article.thumbnailImage).centerCrop().into(thumbnailImage);
        }
        // i starts as VISIBLE and becomes GONE when the article is not a gif.
        int i = 0;
        movieIcon.setVisibility(article.movie ? 0 : 8);
        ImageView imageView = gifIcon;
        if (!article.gif) {
            i = 8;
        }
        imageView.setVisibility(i);
    }
}
