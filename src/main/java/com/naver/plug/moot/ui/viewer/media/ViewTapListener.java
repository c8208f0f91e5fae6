/*
 * One shared stateless instance posts a VisibilityEvent on every photo tap, so all ImageViewers
 * reuse it. It passes -1 instead of VISIBLE or GONE, unlike CloseClickListener and
 * PlayStateCallback.
 */
package com.naver.plug.moot.ui.viewer.media;

import android.view.View;

import com.naver.plug.cafe.ui.widget.photoview.PhotoViewController;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.moot.ui.viewer.MediaViewerEvents;

final class ViewTapListener implements PhotoViewController.OnViewTapListener {

	private static final ViewTapListener INSTANCE = new ViewTapListener();

	private ViewTapListener() {
	}

	public static PhotoViewController.OnViewTapListener getInstance() {
		return INSTANCE;
	}

	@Override
	public void onViewTap(View view, float x, float y) {
		EventBus.post(new MediaViewerEvents.VisibilityEvent(-1));
	}
}
