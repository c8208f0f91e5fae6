/*
 * Second step of loading a video. It takes the play key fetched by VideoViewer.fetchPlayKey,
 * requests the stream list and picks a source for the PlugVideoView. If a stream is ready, it sets
 * the URI with autoplay, hides the alert and sends a play-count event. If none is ready, it shows
 * the encoding view, and a failed request shows the load error.
 */
package com.naver.plug.moot.ui.viewer.media;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.android.volley.Response;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.util.ImageUrlUtil;
import com.naver.plug.cafe.util.TextFormatter;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.request.video.VideoLoader;
import com.naver.plug.moot.api.request.video.VideoPlayRequests;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.video.VideoUrl;

import java.util.ArrayList;
import java.util.List;

final class KeyResponseListener implements Response.Listener {

	private final VideoViewer videoViewer;
	private final String videoId;
	private final Context context;

	private KeyResponseListener(VideoViewer viewer, String videoId, Context context) {
		this.videoViewer = viewer;
		this.videoId = videoId;
		this.context = context;
	}

	public static Response.Listener create(VideoViewer viewer, String videoId, Context context) {
		return new KeyResponseListener(viewer, videoId, context);
	}

	@Override
	public void onResponse(Object response) {
		MootResponses.MootVideoPlayKey playKey = (MootResponses.MootVideoPlayKey) response;
		Request<VideoUrl> loaderRequest = VideoPlayRequests.createPlayRequest(videoId, playKey.data.getKey());
		// When no request is built, nothing further happens here; the thumbnail stays hidden from
		// fetchPlayKey.
		if (loaderRequest != null) {
			loaderRequest.execute(context, new RequestListener<VideoUrl>() {
				@Override
				public void onSuccess(VideoUrl videoUrl) {
					super.onSuccess(videoUrl);
					// A null stream list leaves the view as it is, neither playing nor showing the
					// encoding message.
					if (videoUrl.getVideos().getList() != null) {
						List<VideoUrl.Video.Info> videoInfoList = videoUrl.getVideos().getList();
						List<VideoLoader.VideoRequestInfo> requestInfoList = new ArrayList<>();
						String readySource = null;

						for (VideoUrl.Video.Info info : videoInfoList) {
							// For example, entries [still encoding, ready A, ready B] give a
							// two-item list and readySource A, because only the first ready source
							// is kept.
							if (info.getEncodingOption().isEncodingComplete() && TextFormatter.isNotEmpty(info.getSource())) {
								VideoLoader.VideoRequestInfo requestInfo = new VideoLoader.VideoRequestInfo(
										info.getEncodingOption().getName(),
										info.getEncodingOption().getName(),
										info.isDefault());
								requestInfo.setTitle(info.getSource());
								if (readySource == null) {
									readySource = info.getSource();
								}
								requestInfoList.add(requestInfo);
							}
						}
						// The list built above only decides whether any entry is ready. The URI
						// comes from the first ready entry.
						if (requestInfoList.size() > 0) {
							Uri videoUri = ImageUrlUtil.toUri(readySource);
							// Exceptions while setting the URI are swallowed, yet the play event
							// below is still sent because it sits outside the try.
							try {
								videoViewer.videoView.setVideoURI(videoUri);
								// bindVideo turned autoplay off; it is turned on only once a
								// playable URI is set.
								videoViewer.videoView.setShouldAutoplay(true);
								videoViewer.alertView.setVisibility(View.GONE);
							} catch (Exception e) {
								// ignore if video cannot play
							}
							videoViewer.sendPlayEvent(context, videoId);
						} else {
							// Reached when every entry is still encoding or has no source.
							videoViewer.encodingView.setVisibility(View.VISIBLE);
						}
					}
				}

				@Override
				public void onFailure(PlugError error) {
					videoViewer.showError(context.getString(R.string.unable_load_videos));
				}
			});
		}
	}
}
