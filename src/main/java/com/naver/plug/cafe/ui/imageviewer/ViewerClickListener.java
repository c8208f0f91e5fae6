/*
 * Click listener that passes each click on to ImageViewerIntent.onClick of the viewer given to
 * create, the only way to build one.
 */
package com.naver.plug.cafe.ui.imageviewer;

import android.view.View;

final class ViewerClickListener implements View.OnClickListener {

    private final ImageViewerIntent viewer;

    private ViewerClickListener(ImageViewerIntent viewer) {
        this.viewer = viewer;
    }

    public static View.OnClickListener create(ImageViewerIntent viewer) {
        return new ViewerClickListener(viewer);
    }

    @Override
    public void onClick(View el) {
        viewer.onClick(el);
    }
}
