/*
 * A thumbnail tap notifies the callback with true. Through VideoStartCallback, this fetches the
 * play key on Wi-Fi or shows the alert on other networks.
 */
package com.naver.plug.moot.ui.viewer.media;

import android.view.View;

final class ThumbClickListener implements View.OnClickListener {

	private final VideoViewer videoViewer;

	private ThumbClickListener(VideoViewer videoViewer) {
		this.videoViewer = videoViewer;
	}

	public static View.OnClickListener create(VideoViewer viewer) {
		return new ThumbClickListener(viewer);
	}

	@Override
	public void onClick(View v) {
		videoViewer.notifyCallback(true);
	}
}
