/*
 * Opens the attachment viewer for a VideoAttachment through ImageViewerLauncher, after hiding the
 * fragment's comment editor. VideoItemHolder sets it on the video logo view. The fragment,
 * ArticleViewData and video are fixed when create is called, and only create makes instances.
 */
package com.naver.plug.cafe.ui.article.holder;

import android.view.View;

import com.naver.plug.cafe.ui.article.ArticleFragment;
import com.naver.plug.cafe.ui.article.ArticleViewData;
import com.naver.plug.cafe.ui.imageviewer.ImageViewerLauncher;
import com.naver.plug.cafe.ui.write.model.VideoAttachment;

final class VideoClickListener implements View.OnClickListener {
    private final ArticleFragment fragment;
    private final ArticleViewData listener;
    private final VideoAttachment attachment;

    private VideoClickListener(ArticleFragment fragment, ArticleViewData listener, VideoAttachment attachment) {
        this.fragment = fragment;
        this.listener = listener;
        this.attachment = attachment;
    }

    public static View.OnClickListener create(ArticleFragment fragment, ArticleViewData listener, VideoAttachment attachment) {
        return new VideoClickListener(fragment, listener, attachment);
    }

    @Override
    public void onClick(View v) {
        fragment.hideCommentEditor();
        ImageViewerLauncher.showAttachmentViewer(listener, attachment);
    }
}
