/*
 * Wraps the PlayCallback that bindVideo installed. This lets VideoMediaViewer drop one
 * notification through ignoreNextCallback; every other notification runs the wrapped callback and
 * then posts a GONE VisibilityEvent.
 */
package com.naver.plug.moot.ui.viewer.media;

import android.view.View;

import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.moot.ui.viewer.MediaViewerEvents;

final class PlayStateCallback implements VideoViewer.PlayCallback {

	private final VideoMediaViewer viewer;
	private final VideoViewer.PlayCallback callback;

	private PlayStateCallback(VideoMediaViewer viewer, VideoViewer.PlayCallback callback) {
		this.viewer = viewer;
		this.callback = callback;
	}

	public static VideoViewer.PlayCallback create(VideoMediaViewer viewer, VideoViewer.PlayCallback callback) {
		return new PlayStateCallback(viewer, callback);
	}

	@Override
	public void onStateChanged(boolean isPlaying) {
		// The flag works only once: it is cleared here, so only the next notification is skipped.
		if (viewer.ignoreNextCallback) {
			viewer.ignoreNextCallback = false;
			return;
		}
		callback.onStateChanged(isPlaying);
		EventBus.post(new MediaViewerEvents.VisibilityEvent(View.GONE));
	}
}
