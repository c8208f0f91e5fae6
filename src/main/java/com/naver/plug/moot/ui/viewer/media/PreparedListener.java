/*
 * Turns the controls toggle back on when the player is prepared. bindVideo disables it on every
 * bind, so the controls stay locked until a source is ready.
 */
package com.naver.plug.moot.ui.viewer.media;

import android.media.MediaPlayer;

final class PreparedListener implements MediaPlayer.OnPreparedListener {

	private final VideoViewer videoViewer;

	private PreparedListener(VideoViewer videoViewer) {
		this.videoViewer = videoViewer;
	}

	public static MediaPlayer.OnPreparedListener create(VideoViewer viewer) {
		return new PreparedListener(viewer);
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		videoViewer.videoView.setControlsToggleEnabled(true);
	}
}
