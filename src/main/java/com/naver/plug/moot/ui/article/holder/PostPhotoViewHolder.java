/*
 * Binds one photo block of a post. It loads the article-content URL into the view, wires a tap to
 * open the media viewer, and toggles the meme and gif badges. The caller supplies the meme flag,
 * while the gif badge is judged from the built URL.
 */
package com.naver.plug.moot.ui.article.holder;

import android.view.View;
import android.widget.ImageView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.util.image.GlideImageLoader;
import com.naver.plug.moot.common.ImageType;
import com.naver.plug.moot.common.UrlBuilder;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.ui.article.ArticleFragment;
import com.naver.plug.moot.ui.article.ArticleViewData;

public class PostPhotoViewHolder {
    private ImageView photoView;
    private ImageView memeIcon;
    private ImageView gifIcon;

    public PostPhotoViewHolder(View view) {
        photoView = (ImageView) view.findViewById(R.id.post_photo);
        memeIcon = (ImageView) view.findViewById(R.id.post_meme_icon);
        gifIcon = (ImageView) view.findViewById(R.id.post_gif_icon);
    }

    public void bind(ArticleFragment activity, Post.Content.Photo content,
            final ArticleViewData article, boolean isMeme) {
        // With no fragment nothing is bound, so the view keeps its previous image, listener and
        // badges.
        if (activity == null) {
            return;
        }

        String url = UrlBuilder.build(content.getImageUrl(),
                ImageType.ARTICLE_CONTENT);
        photoView.requestLayout();
        GlideImageLoader.loadImage(photoView, url);
        // The viewer receives the same built URL that was loaded, not the raw content URL.
        photoView.setOnClickListener(PostPhotoClickListener.create(activity, article, url));
        if (isMeme) {
            memeIcon.setVisibility(View.VISIBLE);
        } else {
            memeIcon.setVisibility(View.GONE);
        }
        if (GlideImageLoader.isGif(url)) {
            gifIcon.setVisibility(View.VISIBLE);
        } else {
            gifIcon.setVisibility(View.GONE);
        }
    }

}
