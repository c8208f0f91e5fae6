/*
 * Adapts VideoViewer to the MediaViewer page contract. Binding a visible page resets the video,
 * wraps the callback, wires close and completion handling for the view type, and registers with
 * the EventBus. Hiding the page pauses playback and unregisters.
 */
package com.naver.plug.moot.ui.viewer.media;

import android.content.Context;
import android.view.View;

import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.ui.viewer.MediaViewerEvents;

public class VideoMediaViewer implements MediaViewer {

	private final View view;
	final VideoViewer videoViewer;

	/**
	 * Read and cleared by PlayStateCallback to skip exactly one notification.
	 */
	boolean ignoreNextCallback;
	private boolean pendingNotify;
	private boolean registered;

	public VideoMediaViewer(View view) {
		this.view = view;
		this.videoViewer = new VideoViewer(view, true);
	}

	final void postEvent() {
		EventBus.post(new MediaViewerEvents.CloseEvent());
	}

	/**
	 * The registered flag makes register and unregister safe to repeat, so repeated binds or a
	 * release after hiding never register or unregister twice.
	 */
	private void register() {
		if (!registered) {
			registered = true;
			EventBus.register(this);
		}
	}

	private void unregister() {
		if (registered) {
			registered = false;
			EventBus.unregister(this);
		}
	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	public void bind(Context context, MediaViewerEvents.ViewType viewType, MootResponses.MootMediaResponse.Data data, boolean isVisible) {
		if (isVisible) {
			videoViewer.bindVideo(context, data.postVideo.content.videoId, data.postVideo.content.imageUrl);
			// After a normal bindVideo this is the fresh VideoStartCallback; wrapping it rather
			// than replacing it keeps the network check.
			VideoViewer.PlayCallback prevCallback = videoViewer.getCallback();
			videoViewer.setCallback(PlayStateCallback.create(this, prevCallback));
			videoViewer.videoView.setOnVideoCloseClickListener(CloseClickListener.create(this, viewType));
			videoViewer.videoView.setOnCompletionListener(CompletionListener.create(this, viewType));

			// The pending play starts only after the callbacks above are in place, and the flag is
			// cleared so it runs once.
			if (pendingNotify) {
				pendingNotify = false;
				videoViewer.notifyCallback(true);
			}
			register();
		} else {
			videoViewer.pauseIfPlaying();
			unregister();
		}
	}

	public void setPendingNotify(boolean pendingNotify) {
		this.pendingNotify = pendingNotify;
	}

	@Override
	public void release() {
		unregister();
	}
}
