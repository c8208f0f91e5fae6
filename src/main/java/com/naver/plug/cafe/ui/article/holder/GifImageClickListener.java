/*
 * Handles a tap on a playing GIF by hiding the fragment's comment editor and opening the
 * attachment viewer for that ImageAttachment through ImageViewerLauncher, passing the
 * ArticleViewData along. Instances come only from create, which returns a plain
 * View.OnClickListener, and the fragment, data and attachment are fixed when bind makes it.
 */
package com.naver.plug.cafe.ui.article.holder;

import android.view.View;

import com.naver.plug.cafe.ui.article.ArticleFragment;
import com.naver.plug.cafe.ui.article.ArticleViewData;
import com.naver.plug.cafe.ui.imageviewer.ImageViewerLauncher;
import com.naver.plug.cafe.ui.write.model.ImageAttachment;

final class GifImageClickListener implements View.OnClickListener {
    private final ArticleFragment fragment;
    private final ArticleViewData listener;
    private final ImageAttachment attachment;

    private GifImageClickListener(ArticleFragment fragment, ArticleViewData listener, ImageAttachment attachment) {
        this.fragment = fragment;
        this.listener = listener;
        this.attachment = attachment;
    }

    public static View.OnClickListener create(ArticleFragment fragment, ArticleViewData listener, ImageAttachment attachment) {
        return new GifImageClickListener(fragment, listener, attachment);
    }

    @Override
    public void onClick(View v) {
        fragment.hideCommentEditor();
        ImageViewerLauncher.showAttachmentViewer(listener, attachment);
    }
}
