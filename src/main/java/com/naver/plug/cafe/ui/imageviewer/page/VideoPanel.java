/*
 * Drives one inline video slot made of a thumbnail with a play badge, a mobile-data warning, an
 * error view, an encoding notice and the video view itself. setup resets these views, loads the
 * thumbnail through Glide and installs a StateListener; taps on the thumbnail or on the warning's
 * confirm button reach that listener through dispatchState. The listener checks connectivity,
 * shows the warning on a non-Wi-Fi connection when confirmation is asked for, or else calls
 * loadVideo, which fetches a play URL, turns on autoplay and sends a play-count request. Callers
 * can read and replace the listener to wrap it.
 */
package com.naver.plug.cafe.ui.imageviewer.page;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.Target;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.analytics.CafeApi;
import com.naver.plug.cafe.api.analytics.PlayCountApi;
import com.naver.plug.cafe.ui.AlertDialogFragment;
import com.naver.plug.cafe.ui.overlay.SdkBridge;
import com.naver.plug.cafe.ui.widget.video.PlugVideoView;
import com.naver.plug.cafe.util.ImageUrlUtil;
import com.naver.plug.core.network.NetworkUtils;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

class VideoPanel {
    private static final String TAG = VideoPanel.class.getSimpleName();

    /**
     * Mobile-data warning overlay; the listener shows it and the confirm and cancel buttons hide
     * it.
     */
    View dataAlertLayout;
    PlugVideoView videoView;
    private View errorView;
    private View encodingLayout;
    private ImageView thumb;
    private ImageView thumbPlay;

    private View confirmButton;
    private View cancelButton;
    public interface StateListener {
        // true asks for confirmation before playing over a non-Wi-Fi connection
        void onStateChanged(boolean confirm);
    }

    /**
     * Null until setup or setListener assigns it; dispatchState does nothing while it is null.
     */
    private StateListener listener;

    /**
     * All child views are looked up once from the given layout; with interceptsFullscreenEvent the
     * video view's fullscreen button is hidden.
     */
    VideoPanel(View view, boolean interceptsFullscreenEvent) {
        videoView = (PlugVideoView) view.findViewById(R.id.video_view);
        errorView = view.findViewById(R.id.video_error_view);
        encodingLayout = view.findViewById(R.id.video_encoding_layout);
        thumb = (ImageView) view.findViewById(R.id.video_thumb);
        thumbPlay = (ImageView) view.findViewById(R.id.video_thumb_play);
        dataAlertLayout = view.findViewById(R.id.video_data_alert_layout);

        confirmButton = view.findViewById(R.id.btn_confirm);
        cancelButton = view.findViewById(R.id.cancel);

        if (interceptsFullscreenEvent) {
            videoView.setFullButtonVisibility(View.GONE);
        }
    }

    /**
     * Does nothing without a context or a non-empty vid; otherwise hides the thumbnail and play
     * badge and asks the API for the video's play URL.
     */
    final void loadVideo(final Context context, final String vid) {
        if (context != null && !TextUtils.isEmpty(vid)) {
            thumb.setVisibility(View.GONE);
            thumbPlay.setVisibility(View.GONE);

            CafeApi.getVideoPlayUrl(vid).execute(context, new RequestListener() {
                @Override
                public void onSuccess(Response response) {
                    Responses.VideoEncodingResponse data = (Responses.VideoEncodingResponse) response;
                    // Plays only when encoding is done and a URL came back; otherwise the encoding
                    // notice is shown and no play count is sent.
                    if (data.isEncodingComplete && !TextUtils.isEmpty(data.playUrl)) {
                        Uri contentUri = ImageUrlUtil.toUri(data.playUrl);
                        // A failure while setting the URI is only logged, and the play-count
                        // request below still goes out.
                        try {
                            videoView.setVideoURI(contentUri);
                            videoView.setShouldAutoplay(true);
                            dataAlertLayout.setVisibility(View.GONE);
                        } catch (Exception e) {
                            Log.d(TAG, "", e);
                        }

                        sendRequest(context, vid);
                    } else {
                        encodingLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    private void sendRequest(final Context context, final String vid) {
        // requestPlayCount may yield null, in which case no request is made.
        Request<PlayCountApi.PlayCountResponse> request = PlayCountApi.requestPlayCount(vid);
        if (request != null) {
            request.execute(context);
        }
    }

    /**
     * Only shows the thumbnail and badge; other overlays keep their current visibility.
     */
    void showThumbnail() {
        thumb.setVisibility(View.VISIBLE);
        thumbPlay.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the slot to its thumbnail state; with a null context or missing video view nothing
     * changes, including the listener.
     */
    public void setup(final Context context, final String vid, String thumbUrl) {
        if (context != null && videoView != null) {
            dataAlertLayout.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            encodingLayout.setVisibility(View.GONE);
            thumb.setVisibility(View.VISIBLE);
            thumbPlay.setVisibility(View.VISIBLE);

            videoView.reset();
            // Autoplay stays off until loadVideo gets a URL, and the controls cannot be toggled
            // until the player reports it is prepared.
            videoView.setShouldAutoplay(false);
            videoView.setControlsToggleEnabled(false);

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    videoView.setControlsToggleEnabled(true);
                }
            });

            videoView.setOnFullScreenListener(new PlugVideoView.OnFullScreenListener() {
                @Override
                public void onFullScreen() {
                    SdkBridge.setFullscreenVideoView(videoView);
                }
            });

            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    videoView.setFullscreen(false);
                    // An error leaves fullscreen and shows a fixed message in the error view.
                    showError(context.getString(R.string.unable_load_videos));
                    return false;
                }
            });

            // The tag holds the URL of a load in progress, so a second setup with the same URL
            // skips reloading; both callbacks clear it, so a later setup loads again. Example:
            // setup with URL A twice while A is loading starts one load, and a third setup after
            // it finishes starts another.
            if (!TextUtils.equals(thumbUrl, (String) thumb.getTag(R.id.glide_image_url_tag))) {
                thumb.setTag(R.id.glide_image_url_tag, thumbUrl);
                Glide.with(context)
                        .load(thumbUrl)
                        .listener(new com.bumptech.glide.request.RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                thumb.setTag(R.id.glide_image_url_tag, null);
                                // Returning false leaves Glide's default handling in place, so the
                                // drawable is still set on the thumbnail.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                videoView.setVisibility(View.VISIBLE);
                                thumb.setTag(R.id.glide_image_url_tag, null);
                                return false;
                            }
                        })
                        .dontAnimate()
                        .into(thumb);
            }

            thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap asks for confirmation, so on mobile data the warning appears instead
                    // of playback.
                    dispatchState(true);
                }
            });

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dataAlertLayout.setVisibility(View.GONE);
                    // The user has accepted data use, so the state is dispatched without
                    // confirmation and the Wi-Fi check is skipped.
                    dispatchState(false);
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dataAlertLayout.setVisibility(View.GONE);
                }
            });

            setListener(new StateListener() {
                @Override
                public void onStateChanged(boolean confirm) {
                    // Three outcomes: with no connection a dialog is shown; on a non-Wi-Fi
                    // connection with confirm true the warning appears; otherwise the video loads.
                    // Example: on mobile data a thumbnail tap passes true and shows the warning,
                    // then confirm passes false and loads.
                    if (!NetworkUtils.isConnected(context)) {
                        AlertDialogFragment.newMessageBuilder(context, context.getString(R.string.internet_not_connected_error)).show();
                    } else if (confirm && !NetworkUtils.isWifi(context)) {
                        dataAlertLayout.setVisibility(View.VISIBLE);
                    } else {
                        loadVideo(context, vid);
                    }
                }
            });
        }
    }

    void setListener(StateListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the message and shows the error view over the slot without hiding the other views.
     */
    void showError(String error) {
        TextView message = (TextView) errorView.findViewById(R.id.message);
        message.setText(error);
        errorView.setVisibility(View.VISIBLE);
    }

    void dispatchState(boolean confirm) {
        if(listener != null) {
            listener.onStateChanged(confirm);
        }
    }

    void pauseIfPlaying() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    StateListener getListener() {
        return listener;
    }
}
