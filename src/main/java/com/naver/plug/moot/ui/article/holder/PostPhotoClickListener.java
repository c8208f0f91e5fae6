package com.naver.plug.moot.ui.article.holder;

import android.view.View;

import com.naver.plug.moot.ui.article.ArticleCommentView;
import com.naver.plug.moot.ui.article.ArticleViewData;
import com.naver.plug.moot.ui.viewer.ImageViewerLauncher;

/**
 * Opens the image viewer for a post photo, carrying the article and the clicked image URL.
 */
final class PostPhotoClickListener implements View.OnClickListener {

    private final ArticleCommentView activity;
    private final ArticleViewData article;
    private final String imageUrl;

    private PostPhotoClickListener(ArticleCommentView activity, ArticleViewData article,
            String imageUrl) {
        this.activity = activity;
        this.article = article;
        this.imageUrl = imageUrl;
    }

    public static View.OnClickListener create(ArticleCommentView activity, ArticleViewData article,
            String imageUrl) {
        return new PostPhotoClickListener(activity, article, imageUrl);
    }

    @Override
    public void onClick(View v) {
        // The article view is notified first; then the viewer is launched with this post and the
        // clicked image URL.
        activity.onOpenImageViewer();
        ImageViewerLauncher.show(article, imageUrl);
    }

}
