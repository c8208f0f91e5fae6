/*
 * Handles errors from the play-key request started in VideoViewer.fetchPlayKey: any PlugError
 * shows the error view with the unable-to-load message. The thumbnail that fetchPlayKey hid stays
 * hidden.
 */
package com.naver.plug.moot.ui.viewer.media;

import android.content.Context;

import com.naver.glink.android.sdk.R;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootRequestListener;

final class VideoKeyErrorListener implements MootRequestListener {

	private final VideoViewer videoViewer;
	private final Context context;

	private VideoKeyErrorListener(VideoViewer videoViewer, Context context) {
		this.videoViewer = videoViewer;
		this.context = context;
	}

	public static MootRequestListener create(VideoViewer viewer, Context context) {
		return new VideoKeyErrorListener(viewer, context);
	}

	@Override
	public void onError(PlugError error) {
		videoViewer.showError(context.getString(R.string.unable_load_videos));
	}
}
