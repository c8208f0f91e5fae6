/*
 * Click handler for a post photo that first asks the ArticleFragment to hide its comment input and
 * then opens MediaViewer with the post and the stored string. The constructor is private, so
 * create is the only way to build one, and the three captured values stay fixed for the listener's
 * lifetime.
 */
package com.naver.plug.moot.ui.post.view;

import android.view.View;

import com.naver.plug.moot.ui.article.ArticleFragment;
import com.naver.plug.moot.ui.article.ArticleViewData;
import com.naver.plug.moot.ui.viewer.MediaViewer;

final class PostPhotoClickListener implements View.OnClickListener {

    private final ArticleFragment handler;
    private final ArticleViewData post;
    private final String type;

    private PostPhotoClickListener(ArticleFragment handler, ArticleViewData post, String type) {
        this.handler = handler;
        this.post = post;
        this.type = type;
    }

    public static View.OnClickListener create(ArticleFragment fragment, ArticleViewData post, String type) {
        return new PostPhotoClickListener(fragment, post, type);
    }

    @Override
    public void onClick(View view) {
        handler.hideCommentInput();
        MediaViewer.open(post, type);
    }
}
