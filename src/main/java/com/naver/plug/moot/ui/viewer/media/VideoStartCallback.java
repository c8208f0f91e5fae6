/*
 * Decides what a play request does. With no network it shows a not-connected dialog. A request
 * with isPlaying true off Wi-Fi shows the alert, and anything else calls VideoViewer.fetchPlayKey.
 */
package com.naver.plug.moot.ui.viewer.media;

import android.content.Context;
import android.view.View;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.AlertDialogFragment;
import com.naver.plug.core.network.NetworkUtils;

final class VideoStartCallback implements VideoViewer.PlayCallback {

	private final VideoViewer videoViewer;
	private final Context context;
	private final String videoId;

	private VideoStartCallback(VideoViewer viewer, Context context, String videoId) {
		this.videoViewer = viewer;
		this.context = context;
		this.videoId = videoId;
	}

	public static VideoViewer.PlayCallback create(VideoViewer viewer, Context context, String videoId) {
		return new VideoStartCallback(viewer, context, videoId);
	}

	@Override
	public void onStateChanged(boolean isPlaying) {
		if (!NetworkUtils.isConnected(context)) {
			AlertDialogFragment.newMessageBuilder(context, context.getString(R.string.internet_not_connected_error)).show();
		} else {
			// Thumbnail taps pass true and the alert's confirm passes false, so confirming skips
			// this check and fetches the key on the same connection.
			if (isPlaying && !NetworkUtils.isWifi(context)) {
				videoViewer.alertView.setVisibility(View.VISIBLE);
			} else {
				videoViewer.fetchPlayKey(context, videoId);
			}
		}
	}
}
