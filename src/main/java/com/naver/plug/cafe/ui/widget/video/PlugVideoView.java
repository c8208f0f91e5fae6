/*
 * Wraps a VideoView in a frame with two overlay buttons: a full screen toggle at the bottom end,
 * and a close button at the top end that stays hidden until a close listener is set. The platform
 * MediaController is kept off the VideoView and is shown or hidden by taps on this frame instead.
 * When the video is prepared, the caller's listener is told first, then playback starts if
 * autoplay is on. Full screen swaps this view's layout size for MATCH_PARENT and puts the saved
 * size back when it is left.
 */
package com.naver.plug.cafe.ui.widget.video;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * A VideoView with playback controls shown on tap, optional autoplay and a full screen button.
 */
public class PlugVideoView extends FrameLayout {

    public interface OnFullScreenListener {
        void onFullScreen();
    }

    private final VideoView videoView;
    private final MediaController controller;
    private final TextView fullButton;
    private final TextView closeButton;
    /**
     * Held here rather than set on the VideoView, because the view's own prepared listener must
     * also handle autoplay.
     */
    private MediaPlayer.OnPreparedListener preparedListener;
    private OnFullScreenListener fullScreenListener;
    /**
     * The layout width and height saved on entering full screen and put back on leaving it.
     */
    private int normalWidth;
    private int normalHeight;
    private boolean shouldAutoplay;
    /**
     * On by default; when off, taps no longer show or hide the controller.
     */
    private boolean controlsToggleEnabled = true;
    private boolean fullscreen;

    public PlugVideoView(Context context) {
        this(context, null);
    }

    public PlugVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        controller = new MediaController(context);
        // Anchored to this frame, so the controller appears over the whole widget rather than only
        // the video surface.
        controller.setAnchorView(this);
        // No controller is attached to the VideoView itself; onTouchEvent hands the player to the
        // controller only when it is about to show.
        videoView.setMediaController(null);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
                // Read at prepare time, so a setShouldAutoplay call made any time before
                // preparation finishes still takes effect.
                if (shouldAutoplay) {
                    videoView.start();
                }
            }
        });
        fullButton = new TextView(context);
        fullButton.setText("[ ]");
        fullButton.setTextColor(Color.WHITE);
        // Half-transparent black behind white text, the same as the close button.
        fullButton.setBackgroundColor(0x80000000);
        fullButton.setPadding(16, 8, 16, 8);
        fullButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // The button toggles both ways, but the full screen listener is told only on
                // entering.
                setFullscreen(!fullscreen);
            }
        });
        addView(fullButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        closeButton = new TextView(context);
        closeButton.setText("X");
        closeButton.setTextColor(Color.WHITE);
        closeButton.setBackgroundColor(0x80000000);
        closeButton.setPadding(16, 8, 16, 8);
        closeButton.setVisibility(GONE);
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /**
     * Shows a close button that calls the listener.
     */
    public void setOnVideoCloseClickListener(OnClickListener listener) {
        closeButton.setOnClickListener(listener);
        // Passing null hides the button again, so a close button never shows without a handler.
        closeButton.setVisibility(listener == null ? GONE : VISIBLE);
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        videoView.setOnCompletionListener(listener);
    }

    public void setVideoURI(Uri uri) {
        videoView.setVideoURI(uri);
    }

    public void setShouldAutoplay(boolean shouldAutoplay) {
        this.shouldAutoplay = shouldAutoplay;
    }

    public void setControlsToggleEnabled(boolean enabled) {
        this.controlsToggleEnabled = enabled;
        // A controller that is already showing is hidden, because once toggling is off no tap
        // could close it.
        if (!enabled) {
            controller.hide();
        }
    }

    public void setFullButtonVisibility(int visibility) {
        fullButton.setVisibility(visibility);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        videoView.setOnErrorListener(listener);
    }

    public void setOnFullScreenListener(OnFullScreenListener listener) {
        this.fullScreenListener = listener;
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public void pause() {
        videoView.pause();
    }

    public void stop() {
        videoView.stopPlayback();
    }

    /**
     * Stops playback and forgets the video.
     */
    public void reset() {
        stop();
        videoView.setVideoURI(null);
        // Also leaves full screen, restoring the size that was saved on entering.
        setFullscreen(false);
    }

    /**
     * Full screen makes this view fill its parent; leaving it restores the earlier size.
     */
    public void setFullscreen(boolean fullscreen) {
        // A repeated value returns early, so entering twice cannot overwrite the saved size with
        // MATCH_PARENT.
        if (this.fullscreen == fullscreen) {
            return;
        }
        this.fullscreen = fullscreen;
        ViewGroup.LayoutParams params = getLayoutParams();
        // Without layout params no size is saved or changed; only the flag, the bring-to-front
        // step and the listener still apply.
        if (params != null) {
            if (fullscreen) {
                normalWidth = params.width;
                normalHeight = params.height;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                params.width = normalWidth;
                params.height = normalHeight;
            }
            setLayoutParams(params);
        }
        if (fullscreen) {
            // Brought to the front so the enlarged view draws over its siblings in the parent.
            bringToFront();
            if (fullScreenListener != null) {
                fullScreenListener.onFullScreen();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the end of a gesture toggles, so one tap flips the controller once instead of on
        // both down and up.
        if (controlsToggleEnabled && event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (controller.isShowing()) {
                controller.hide();
            } else {
                controller.setMediaPlayer(videoView);
                controller.show();
            }
        }
        // Returning true for every event, ACTION_DOWN included, is what lets the later ACTION_UP
        // reach this view.
        return true;
    }
}
