/*
 * When the video view asks for fullscreen, this hands that same PlugVideoView to
 * SdkBridge.setFullscreenVideoView; ErrorListener later calls setFullscreen(false) on it if
 * playback fails.
 */
package com.naver.plug.moot.ui.viewer.media;

import com.naver.plug.cafe.ui.overlay.SdkBridge;
import com.naver.plug.cafe.ui.widget.video.PlugVideoView;

final class FullScreenListener implements PlugVideoView.OnFullScreenListener {

	private final VideoViewer viewer;

	private FullScreenListener(VideoViewer viewer) {
		this.viewer = viewer;
	}

	public static PlugVideoView.OnFullScreenListener create(VideoViewer viewer) {
		return new FullScreenListener(viewer);
	}

	@Override
	public void onFullScreen() {
		SdkBridge.setFullscreenVideoView(viewer.videoView);
	}
}
