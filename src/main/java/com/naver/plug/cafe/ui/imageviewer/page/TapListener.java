/*
 * One stateless instance serves every page, and each tap on an image posts a VisibilityEvent on
 * the event bus.
 */
package com.naver.plug.cafe.ui.imageviewer.page;

import android.view.View;

import com.naver.plug.cafe.ui.imageviewer.ImageViewerIntent;
import com.naver.plug.cafe.ui.widget.photoview.PhotoViewListeners;
import com.naver.plug.cafe.util.event.EventBus;

final class TapListener implements PhotoViewListeners.OnViewTapListener {

    private static final TapListener INSTANCE = new TapListener();

    private TapListener() {
    }

    public static PhotoViewListeners.OnViewTapListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onViewTap(final View view, final float x, final float y) {
        // Passes -1, unlike the View.VISIBLE that ImagePage.showError sends.
        EventBus.post(new ImageViewerIntent.VisibilityEvent(-1));
    }
}
