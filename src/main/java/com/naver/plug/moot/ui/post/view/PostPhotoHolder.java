/*
 * Shows one photo from a post's content, marks it with meme and GIF overlay icons, and opens the
 * media viewer when tapped. bind builds the image URL for article content, loads it through
 * GlideImageLoader and hands the same URL to PostPhotoClickListener; it returns early, changing
 * nothing, when the fragment is null.
 */
package com.naver.plug.moot.ui.post.view;

import android.view.View;
import android.widget.ImageView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.util.image.GlideImageLoader;
import com.naver.plug.moot.common.ImageType;
import com.naver.plug.moot.common.UrlBuilder;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.ui.article.ArticleFragment;
import com.naver.plug.moot.ui.article.ArticleViewData;

public class PostPhotoHolder {
    private ImageView photo;
    private ImageView memeIcon;
    private ImageView gifIcon;

    public PostPhotoHolder(View view) {
        this.photo = (ImageView) view.findViewById(R.id.post_photo);
        this.memeIcon = (ImageView) view.findViewById(R.id.post_meme_icon);
        this.gifIcon = (ImageView) view.findViewById(R.id.post_gif_icon);
    }

    public void bind(final ArticleFragment fragment, Post.Content.Photo data, final ArticleViewData article, boolean meme) {
        if (fragment == null) {
            return;
        }

        // The built URL, not the raw one, is loaded, passed as the click listener's third
        // argument, and tested for GIF below, so the viewer receives the same address that was
        // displayed.
        String src = UrlBuilder.build(data.getImageUrl(), ImageType.ARTICLE_CONTENT);
        // Requests a fresh layout pass before the new image is loaded into the reused view.
        photo.requestLayout();
        GlideImageLoader.loadImage(photo, src);
        photo.setOnClickListener(PostPhotoClickListener.create(fragment, article, src));

        // The meme icon is set in both branches. The GIF icon is likewise set in both branches.
        if (meme) {
            memeIcon.setVisibility(View.VISIBLE);
        } else {
            memeIcon.setVisibility(View.GONE);
        }

        if (GlideImageLoader.isGif(src)) {
            gifIcon.setVisibility(View.VISIBLE);
        } else {
            gifIcon.setVisibility(View.GONE);
        }
    }
}
