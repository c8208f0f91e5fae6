/*
 * Click handler for a video thumbnail that first asks the ArticleFragment to hide its comment
 * input and then opens MediaViewer with the article and the stored string. The constructor is
 * private, so create is the only way to build one, and the captured values stay fixed for the
 * listener's lifetime.
 */
package com.naver.plug.moot.ui.post.view;

import android.view.View;

import com.naver.plug.moot.ui.article.ArticleFragment;
import com.naver.plug.moot.ui.article.ArticleViewData;
import com.naver.plug.moot.ui.viewer.MediaViewer;

final class VideoClickListener implements View.OnClickListener {

    private final ArticleFragment handler;
    private final ArticleViewData video;
    private final String type;

    private VideoClickListener(ArticleFragment handler, ArticleViewData video, String type) {
        this.handler = handler;
        this.video = video;
        this.type = type;
    }

    public static View.OnClickListener create(ArticleFragment fragment, ArticleViewData video, String type) {
        return new VideoClickListener(fragment, video, type);
    }

    @Override
    public void onClick(View view) {
        handler.hideCommentInput();
        MediaViewer.open(video, type);
    }
}
