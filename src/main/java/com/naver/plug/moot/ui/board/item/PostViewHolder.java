/*
 * Binds one post row in a board list: the constructor caches the title, author, date, count,
 * thumbnail and media-badge views, and bindPost fills them from a Post. The title is highlighted
 * when a search keyword is given, the author line is composed from name, level and title, and the
 * post's contents are scanned for the first image URL to show as a thumbnail. At most one of the
 * movie, GIF and meme badges is shown.
 */
package com.naver.plug.moot.ui.board.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.ui.articles.ArticleViews;
import com.naver.plug.cafe.util.DateFormatter;
import com.naver.plug.cafe.util.TextFormatter;
import com.naver.plug.moot.common.ImageType;
import com.naver.plug.moot.common.UrlBuilder;
import com.naver.plug.moot.model.Post.Post;

public class PostViewHolder {
  private final TextView title;
  private final TextView writerNickname;
  private final TextView writeDate;
  private final TextView viewCount;
  private final TextView commentCount;

  private final View thumbnailLayout;
  private final ImageView thumbnailImage;

  private final ImageView movieIcon;
  private final ImageView gifIcon;
  private final ImageView memeIcon;

  public PostViewHolder(View view) {
    title = (TextView) view.findViewById(R.id.title);
    writerNickname = (TextView) view.findViewById(R.id.writer_nickname);
    writeDate = (TextView) view.findViewById(R.id.write_date);
    viewCount = (TextView) view.findViewById(R.id.view_count);
    commentCount = (TextView) view.findViewById(R.id.comment_count);
    thumbnailLayout = view.findViewById(R.id.thumbnail_layout);
    thumbnailImage = (ImageView) view.findViewById(R.id.thumbnail_image);
    movieIcon = (ImageView) view.findViewById(R.id.movie_icon);
    gifIcon = (ImageView) view.findViewById(R.id.gif_icon);
    memeIcon = (ImageView) view.findViewById(R.id.meme_icon);
  }

  /**
   * keyword may be null or empty, in which case the title is shown exactly as getTitle returns it.
   */
  public void bindPost(Context context, Post post, String keyword) {
    if (TextUtils.isEmpty(keyword)) {
      title.setText(post.getTitle());
    } else {
      // Bold tags are stripped before highlighting, so for keyword "cat" a title "<b>cat</b> pics"
      // becomes "cat pics" and highlightKeyword marks the match in the theme's primary color.
      String pureTitle = post.getTitle().replaceAll("<b>", "").replaceAll("</b>", "");
      CharSequence spn = ArticleViews.highlightKeyword(pureTitle, keyword, GlinkSdk.getTheme().primaryColor);
      title.setText(spn);
    }

    // Nothing is written when the author or user name is null, so the TextView keeps whatever text
    // it held before this bind.
    if (post.getAuthor() != null && post.getAuthor().getUserName() != null) {
      // Level 0 or a missing user title falls back to the bare name; otherwise the line reads like
      // "alice | Lv3 Master" when isDisplayLevel is true, or "alice | Master" when it is false.
      if (post.getAuthor().getLevel() != 0 && post.getAuthor().getUserTitle() != null) {
        String authorText;
        if (post.getAuthor().isDisplayLevel()) {
          authorText = post.getAuthor().getUserName() + " | Lv" + post.getAuthor().getLevel() + " " + post.getAuthor().getUserTitle();
        } else {
          authorText = post.getAuthor().getUserName() + " | " + post.getAuthor().getUserTitle();
        }
        writerNickname.setText(authorText);
      } else {
        writerNickname.setText(post.getAuthor().getUserName());
      }
    }

        writeDate.setText(DateFormatter.format(post.getCreatedAt()));
        // 999 is passed to formatCount as its limit argument, together with the raw comment count.
        commentCount.setText(TextFormatter.formatCount(context, post.getCommentCount(), 999));

    // The read count is only made visible and filled in landscape; in portrait this method leaves
    // viewCount's visibility and text untouched.
    if (GlinkSdk.isLandscape()) {
      viewCount.setVisibility(View.VISIBLE);
      viewCount.setText(String.valueOf(post.getReadCount()));
    }

    // Hidden first so a post with no usable image URL shows no thumbnail.
    thumbnailLayout.setVisibility(View.GONE);
    String imageUrl = null;
    boolean isGif = false;
    boolean isVideo = false;
    boolean isMeme = false;
    // Only the first non-empty image URL among photo, video, meme and GIPHY contents is kept, but
    // the type flags are set for every matching content even after the URL is chosen. Example:
    // contents [PHOTO a, VIDEO b] yield imageUrl a with isVideo true.
    for (Post.Content content : post.getContents()) {
      if (content.getContentType() == Post.Content.TYPE.PHOTO) {
        if (TextUtils.isEmpty(imageUrl)) {
          imageUrl = ((Post.PhotoContent) content).getContent().getImageUrl();
        }
      } else if (content.getContentType() == Post.Content.TYPE.VIDEO) {
        if (TextUtils.isEmpty(imageUrl)) {
          imageUrl = ((Post.VideoContent) content).getContent().getImageUrl();
        }
        isVideo = true;
      } else if (content.getContentType() == Post.Content.TYPE.MEME) {
        if (TextUtils.isEmpty(imageUrl)) {
          imageUrl = ((Post.MemeContent) content).getContent().getImageUrl();
        }
        isMeme = true;
      } else if (content.getContentType() == Post.Content.TYPE.GIPHY) {
        if (TextUtils.isEmpty(imageUrl)) {
          imageUrl = ((Post.GiphyContent) content).getContent().getImageUrl();
        }
        isGif = true;
      }
    }
    if (!TextUtils.isEmpty(imageUrl)) {
      thumbnailLayout.setVisibility(View.VISIBLE);

      String url;
      // If any content is a video, the URL is built with the list-video image type even when the
      // chosen image came from a photo, as in the [PHOTO a, VIDEO b] case.
      if (isVideo) {
        url = UrlBuilder.build(imageUrl, ImageType.ARTICLES_LIST_VIDEO);
      } else {
        url = UrlBuilder.build(imageUrl, ImageType.ARTICLES_LIST_PHOTO);
      }
      // Glide loads the built URL asynchronously and center-crops it into the thumbnail.
      Glide.with(context)
        .load(url)
        .centerCrop()
        .into(thumbnailImage);
    }

    // The if-else order gives video priority over GIF and GIF over meme, so a post with both GIPHY
    // and meme content shows only the GIF badge, and every other badge is hidden explicitly.
    if (isVideo) {
      movieIcon.setVisibility(View.VISIBLE);
      gifIcon.setVisibility(View.GONE);
      memeIcon.setVisibility(View.GONE);
    } else if (isGif) {
      movieIcon.setVisibility(View.GONE);
      gifIcon.setVisibility(View.VISIBLE);
      memeIcon.setVisibility(View.GONE);
    } else if (isMeme) {
      movieIcon.setVisibility(View.GONE);
      gifIcon.setVisibility(View.GONE);
      memeIcon.setVisibility(View.VISIBLE);
    } else {
      movieIcon.setVisibility(View.GONE);
      gifIcon.setVisibility(View.GONE);
      memeIcon.setVisibility(View.GONE);
    }
  }
}
