/*
 * Retry button handler that ImagePage.show binds to the context, ad type and item of its current
 * load, so a click repeats that load.
 */
package com.naver.plug.cafe.ui.imageviewer.page;

import android.content.Context;
import android.view.View;

import com.naver.plug.cafe.api.media.ImageItem;
import com.naver.plug.cafe.ui.imageviewer.ImageViewerIntent;

final class RetryClickListener implements View.OnClickListener {

    private final ImagePage page;

    private final Context context;

    private final ImageViewerIntent.AdType item;

    private final ImageItem source;

    private RetryClickListener(ImagePage page, Context context, ImageViewerIntent.AdType item,
            ImageItem source) {
        this.page = page;
        this.context = context;
        this.item = item;
        this.source = source;
    }

    public static View.OnClickListener create(ImagePage page, Context context,
            ImageViewerIntent.AdType item, ImageItem source) {
        return new RetryClickListener(page, context, item, source);
    }

    @Override
    public void onClick(View v) {
        // Passes true so the page reloads instead of taking the hidden-page path.
        page.show(context, item, source, true);
    }
}
