/*
 * Handles a tap on a photo in a post body: it hides the fragment's comment input and then opens
 * the media viewer for the article at that image URL. The fragment, article and URL are fixed when
 * create builds the listener.
 */
package com.naver.plug.moot.ui.article.holder;

import android.view.View;

import com.naver.plug.moot.ui.article.ArticleFragment;
import com.naver.plug.moot.ui.article.ArticleViewData;
import com.naver.plug.moot.ui.viewer.MediaViewer;

final class PostPhotoClickListener implements View.OnClickListener {

    private final ArticleFragment activity;
    private final ArticleViewData article;
    private final String imageUrl;

    private PostPhotoClickListener(ArticleFragment activity, ArticleViewData article,
            String imageUrl) {
        this.activity = activity;
        this.article = article;
        this.imageUrl = imageUrl;
    }

    public static View.OnClickListener create(ArticleFragment activity, ArticleViewData article,
            String imageUrl) {
        return new PostPhotoClickListener(activity, article, imageUrl);
    }

    @Override
    public void onClick(View v) {
        activity.hideCommentInput();
        MediaViewer.open(article, imageUrl);
    }

}
