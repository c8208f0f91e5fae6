/*
 * Forwards PhotoView zoom changes to the ImageViewer's scaleListener, the DragView page, and
 * reports photoView.getScale() rather than the factor of the single gesture.
 */
package com.naver.plug.moot.ui.viewer.media;

import com.naver.plug.cafe.ui.widget.photoview.PhotoViewController;

final class ScaleChangeListener implements PhotoViewController.OnScaleChangeListener {

	private final ImageViewer viewer;

	private ScaleChangeListener(ImageViewer viewer) {
		this.viewer = viewer;
	}

	public static PhotoViewController.OnScaleChangeListener create(ImageViewer viewer) {
		return new ScaleChangeListener(viewer);
	}

	@Override
	public void onScaleChange(float scaleFactor, float focusX, float focusY) {
		// Null after release, so late scale events are dropped.
		if (viewer.scaleListener != null) {
			viewer.scaleListener.onScaleChanged(viewer.photoView.getScale());
		}
	}
}
