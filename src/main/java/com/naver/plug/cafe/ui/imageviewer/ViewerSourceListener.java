/*
 * ImageSource listener bound to one ImageViewerIntent; the listener interface declares no methods,
 * so an instance only carries that viewer reference.
 */
package com.naver.plug.cafe.ui.imageviewer;

import com.naver.plug.cafe.ui.imageviewer.source.ImageSource;

final class ViewerSourceListener implements ImageSource.ImageSourceListener {

    private final ImageViewerIntent viewer;

    private ViewerSourceListener(ImageViewerIntent viewer) {
        this.viewer = viewer;
    }

    public static ImageSource.ImageSourceListener create(ImageViewerIntent viewer) {
        return new ViewerSourceListener(viewer);
    }
}
