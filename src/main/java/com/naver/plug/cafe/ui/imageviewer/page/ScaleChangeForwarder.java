/*
 * Forwards PhotoView scale changes from an ImagePage to its ScaleListener, sending the view's
 * current absolute scale and ignoring the incremental factor and focus point.
 */
package com.naver.plug.cafe.ui.imageviewer.page;

import com.naver.plug.cafe.ui.widget.photoview.PhotoViewListeners;

final class ScaleChangeForwarder implements PhotoViewListeners.OnScaleChangeListener {

    private final ImagePage page;

    private ScaleChangeForwarder(ImagePage page) {
        this.page = page;
    }

    public static PhotoViewListeners.OnScaleChangeListener create(ImagePage page) {
        return new ScaleChangeForwarder(page);
    }

    @Override
    public void onScaleChange(float scaleFactor, float focusX, float focusY) {
        // The listener is null after reset.
        if (page.listener != null) {
            page.listener.onScaleChanged(page.photoView.getScale());
        }
    }
}
