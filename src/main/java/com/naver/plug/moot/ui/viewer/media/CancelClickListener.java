/*
 * Handles the cancel button of the alert that VideoStartCallback shows off Wi-Fi. It only hides
 * that alert, so no play key is requested and the thumbnail stays.
 */
package com.naver.plug.moot.ui.viewer.media;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {

	private final VideoViewer viewer;

	private CancelClickListener(VideoViewer viewer) {
		this.viewer = viewer;
	}

	public static View.OnClickListener create(VideoViewer viewer) {
		return new CancelClickListener(viewer);
	}

	@Override
	public void onClick(View v) {
		viewer.alertView.setVisibility(View.GONE);
	}
}
