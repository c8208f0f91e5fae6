/*
 * Handles the video close button. For BANNER views it asks for the viewer to close through a
 * CloseEvent. For other types it stops playback, restores the thumbnail and posts a VISIBLE
 * VisibilityEvent.
 */
package com.naver.plug.moot.ui.viewer.media;

import android.view.View;

import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.moot.ui.viewer.MediaViewerEvents;

final class CloseClickListener implements View.OnClickListener {

	private final VideoMediaViewer viewer;
	private final MediaViewerEvents.ViewType viewType;

	private CloseClickListener(VideoMediaViewer viewer, MediaViewerEvents.ViewType viewType) {
		this.viewer = viewer;
		this.viewType = viewType;
	}

	public static View.OnClickListener create(VideoMediaViewer viewer, MediaViewerEvents.ViewType viewType) {
		return new CloseClickListener(viewer, viewType);
	}

	@Override
	public void onClick(View v) {
		if (viewType == MediaViewerEvents.ViewType.BANNER) {
			viewer.postEvent();
		} else {
			// Stopping and showing the thumbnail matches the state bindVideo sets, so a later
			// thumbnail tap starts again from the play-key request.
			viewer.videoViewer.videoView.stop();
			viewer.videoViewer.showThumbnail();
			EventBus.post(new MediaViewerEvents.VisibilityEvent(View.VISIBLE));
		}
	}
}
