/*
 * Handles the end of playback: BANNER views post a CloseEvent through the owning VideoMediaViewer,
 * and other view types do nothing here.
 */
package com.naver.plug.moot.ui.viewer.media;

import android.media.MediaPlayer;

import com.naver.plug.moot.ui.viewer.MediaViewerEvents;

final class CompletionListener implements MediaPlayer.OnCompletionListener {

	private final VideoMediaViewer viewer;
	private final MediaViewerEvents.ViewType viewType;

	private CompletionListener(VideoMediaViewer viewer, MediaViewerEvents.ViewType viewType) {
		this.viewer = viewer;
		this.viewType = viewType;
	}

	public static MediaPlayer.OnCompletionListener create(VideoMediaViewer viewer, MediaViewerEvents.ViewType viewType) {
		return new CompletionListener(viewer, viewType);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The view type is fixed when bind creates this listener, so a page bound again with
		// another type gets a new instance.
		if (viewType == MediaViewerEvents.ViewType.BANNER) {
			viewer.postEvent();
		}
	}
}
