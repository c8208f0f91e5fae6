/*
 * Keeps the arguments of an ImageViewer.bind call, so the error view's retry button can repeat
 * that bind and reload the same image.
 */
package com.naver.plug.moot.ui.viewer.media;

import android.content.Context;
import android.view.View;

import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.ui.viewer.MediaViewerEvents;

final class RetryClickListener implements View.OnClickListener {

	private final ImageViewer viewer;
	private final Context context;
	private final MediaViewerEvents.ViewType viewType;
	private final MootResponses.MootMediaResponse.Data data;

	private RetryClickListener(ImageViewer viewer, Context context, MediaViewerEvents.ViewType viewType, MootResponses.MootMediaResponse.Data data) {
		this.viewer = viewer;
		this.context = context;
		this.viewType = viewType;
		this.data = data;
	}

	public static View.OnClickListener create(ImageViewer viewer, Context context, MediaViewerEvents.ViewType viewType, MootResponses.MootMediaResponse.Data data) {
		return new RetryClickListener(viewer, context, viewType, data);
	}

	@Override
	public void onClick(View v) {
		// isVisible is forced to true so the image loads again; that bind also installs a fresh
		// RetryClickListener for the same data.
		viewer.bind(context, viewType, data, true);
	}
}
