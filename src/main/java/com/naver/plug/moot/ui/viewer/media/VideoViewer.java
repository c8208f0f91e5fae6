/*
 * Drives one video page. bindVideo resets the views and the player, loads the thumbnail and wires
 * this instance into the buttons and player listeners. A thumbnail tap goes through the
 * PlayCallback to the alert or fetchPlayKey, and the key response loads the stream into videoView.
 * Other classes in the package change videoView, alertView and encodingView directly.
 */
package com.naver.plug.moot.ui.viewer.media;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.analytics.PlayCountApi;
import com.naver.plug.cafe.ui.widget.video.PlugVideoView;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.moot.api.request.MootApi;
import com.naver.plug.moot.common.ImageType;
import com.naver.plug.moot.common.UrlBuilder;

class VideoViewer {

	private static final String TAG = VideoViewer.class.getSimpleName();

	PlugVideoView videoView;
	private View errorView;
	View encodingView;
	private ImageView thumbView;
	private ImageView thumbPlayView;
	View alertView;
	private View confirmButton;
	private View cancelButton;
	/**
	 * Replaced on each bindVideo that gets past its checks, then possibly wrapped by
	 * VideoMediaViewer; notifyCallback ignores null.
	 */
	private PlayCallback callback;

	VideoViewer(View view, boolean hideFullButton) {
		this.videoView = (PlugVideoView) view.findViewById(R.id.video_view);
		this.errorView = view.findViewById(R.id.video_error_view);
		this.encodingView = view.findViewById(R.id.video_encoding_layout);
		this.thumbView = (ImageView) view.findViewById(R.id.video_thumb);
		this.thumbPlayView = (ImageView) view.findViewById(R.id.video_thumb_play);
		this.alertView = view.findViewById(R.id.video_data_alert_layout);
		this.confirmButton = view.findViewById(R.id.btn_confirm);
		this.cancelButton = view.findViewById(R.id.cancel);

		if (hideFullButton) {
			videoView.setFullButtonVisibility(View.GONE);
		}
	}

	// Play 될 수 있는 URL을 얻어오는 과정
	final void fetchPlayKey(Context context, String videoId) {
		// A null context or an empty id returns before any view changes, so the thumbnail stays
		// visible.
		if (context == null || TextUtils.isEmpty(videoId)) {
			return;
		}
		// Neither response listener shows these again; only CloseClickListener's showThumbnail or
		// the next bindVideo does.
		thumbView.setVisibility(View.GONE);
		thumbPlayView.setVisibility(View.GONE);

		MootApi.requestVideoPlayKey(videoId, KeyResponseListener.create(this, videoId, context),
				VideoKeyErrorListener.create(this, context));
	}

	/**
	 * The error view stays visible until the next bindVideo hides it.
	 */
	void showError(String msg) {
		TextView errorTextView = (TextView) errorView.findViewById(R.id.message);
		errorTextView.setText(msg);
		errorView.setVisibility(View.VISIBLE);
	}

	void sendPlayEvent(Context context, String videoId) {
		Request<PlayCountApi.PlayCountResponse> requestPlayEvent = PlayCountApi.requestPlayCount(videoId);
		if (requestPlayEvent != null) {
			requestPlayEvent.execute(context);
		}
	}

	void showThumbnail() {
		thumbView.setVisibility(View.VISIBLE);
		thumbPlayView.setVisibility(View.VISIBLE);
	}

	public void bindVideo(Context context, String videoId, String url) {
		// When this returns early, nothing is reset and the previous callback and listeners stay
		// in place.
		if (context == null || videoView == null) {
			return;
		}

		// Every overlay is reset so each bind starts from the thumbnail state, whatever the last
		// video left showing.
		alertView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		encodingView.setVisibility(View.GONE);
		thumbView.setVisibility(View.VISIBLE);
		thumbPlayView.setVisibility(View.VISIBLE);

		// Controls stay locked until PreparedListener enables them again; the player listeners are
		// recreated on every bind.
		videoView.stop();
		videoView.setShouldAutoplay(false);
		videoView.setControlsToggleEnabled(false);
		videoView.setOnPreparedListener(PreparedListener.create(this));
		videoView.setOnFullScreenListener(FullScreenListener.create(this));
		videoView.setOnErrorListener(ErrorListener.create(this, context));

		// The URL tag blocks a second load of the same thumbnail while one is pending, and both
		// callbacks clear it. For example, binding URL A twice quickly starts one request, and
		// binding A again after it finishes starts another.
		if (!TextUtils.equals(url, (String) thumbView.getTag(R.id.glide_image_url_tag))) {
			thumbView.setTag(R.id.glide_image_url_tag, url);

			String imageUrl;
			if (GlinkSdk.isLandscape()) {
				imageUrl = UrlBuilder.build(url, ImageType.VIEWER_VIDEO_LANDSCAPE);
			} else {
				imageUrl = UrlBuilder.build(url, ImageType.VIEWER_VIDEO_PORTRAIT);
			}

			Glide.with(context).load(imageUrl)
					.listener(new RequestListener<String, GlideDrawable>() {
						@Override
						public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
							thumbView.setTag(R.id.glide_image_url_tag, null);
							return false;
						}

						@Override
						public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
							// The video view becomes visible only when the thumbnail loads, not
							// when it fails.
							videoView.setVisibility(View.VISIBLE);
							thumbView.setTag(R.id.glide_image_url_tag, null);
							return false;
						}
					})
					.dontAnimate()
					.into(thumbView);
		}

		thumbView.setOnClickListener(ThumbClickListener.create(this));
		confirmButton.setOnClickListener(ConfirmClickListener.create(this));
		cancelButton.setOnClickListener(CancelClickListener.create(this));
		// Installed last and replaces any earlier callback; VideoMediaViewer wraps it right after.
		setCallback(VideoStartCallback.create(this, context, videoId));
	}

	void setCallback(PlayCallback callback) {
		this.callback = callback;
	}

	void notifyCallback(boolean isPlaying) {
		if (callback != null) {
			callback.onStateChanged(isPlaying);
		}
	}

	/**
	 * Pauses only a playing video and leaves a stopped or paused one unchanged.
	 */
	void pauseIfPlaying() {
		if (videoView.isPlaying()) {
			videoView.pause();
		}
	}

	PlayCallback getCallback() {
		return callback;
	}

	public interface PlayCallback {

		void onStateChanged(boolean isPlaying);
	}
}
