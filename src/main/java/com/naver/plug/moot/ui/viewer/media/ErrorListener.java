/*
 * Handles player errors by leaving fullscreen and showing the viewer's error view with the
 * unable-to-load message.
 */
package com.naver.plug.moot.ui.viewer.media;

import android.content.Context;
import android.media.MediaPlayer;

import com.naver.glink.android.sdk.R;

final class ErrorListener implements MediaPlayer.OnErrorListener {

	private final VideoViewer videoViewer;
	private final Context context;

	private ErrorListener(VideoViewer videoViewer, Context context) {
		this.videoViewer = videoViewer;
		this.context = context;
	}

	public static MediaPlayer.OnErrorListener create(VideoViewer viewer, Context context) {
		return new ErrorListener(viewer, context);
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		videoViewer.videoView.setFullscreen(false);
		videoViewer.showError(context.getString(R.string.unable_load_videos));
		// Returning false reports the error as not handled, which under the MediaPlayer contract
		// leads the player to call its completion listener.
		return false;
	}
}
