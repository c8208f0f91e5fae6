/*
 * Handles the confirm button of the non-Wi-Fi alert. It hides the alert and notifies the callback
 * with false, which VideoStartCallback takes as a request to fetch the play key.
 */
package com.naver.plug.moot.ui.viewer.media;

import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {

	private final VideoViewer viewer;

	private ConfirmClickListener(VideoViewer viewer) {
		this.viewer = viewer;
	}

	public static View.OnClickListener create(VideoViewer viewer) {
		return new ConfirmClickListener(viewer);
	}

	@Override
	public void onClick(View v) {
		viewer.alertView.setVisibility(View.GONE);
		viewer.notifyCallback(false);
	}
}
