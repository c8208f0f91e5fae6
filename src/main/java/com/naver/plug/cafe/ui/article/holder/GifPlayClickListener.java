/*
 * Handles a tap on the play button by hiding the comment editor and asking the owning
 * ArticleImageHolder to load and show the GIF. The width and height are the sizes computed in
 * bind, so the GIF loads at the still image's display size.
 */
package com.naver.plug.cafe.ui.article.holder;

import android.view.View;

import com.naver.plug.cafe.ui.article.ArticleFragment;
import com.naver.plug.cafe.ui.write.model.ImageAttachment;

final class GifPlayClickListener implements View.OnClickListener {
    private final ArticleImageHolder holder;
    private final ArticleFragment fragment;
    private final ImageAttachment attachment;
    private final int width;
    private final int height;

    private GifPlayClickListener(ArticleImageHolder holder, ArticleFragment fragment, ImageAttachment attachment, int width, int height) {
        this.holder = holder;
        this.fragment = fragment;
        this.attachment = attachment;
        this.width = width;
        this.height = height;
    }

    public static View.OnClickListener create(ArticleImageHolder holder, ArticleFragment fragment, ImageAttachment attachment, int width, int height) {
        return new GifPlayClickListener(holder, fragment, attachment, width, height);
    }

    @Override
    public void onClick(View v) {
        fragment.hideCommentEditor();
        // loadGif also resets the other image rows in the fragment's list before loading.
        holder.loadGif(fragment, attachment, width, height);
    }
}
