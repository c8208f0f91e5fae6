/*
 * Connects a VideoView to its overlay controls and handles playback retries. For VIDEO, bind adds
 * a play/pause button, a seek bar on a 0–1000 scale and time labels. Handler message 1 refreshes
 * progress and reschedules itself at second boundaries. After an error, or the end of a live
 * stream, message 2 is posted after 3 s while retryCount is above zero, and retryPlayback calls
 * the RetryListener. bind resets retryCount to 5, as does every successful prepare, so the limit
 * counts consecutive failures.
 */
package com.naver.plug.cafe.ui.streaming.viewer;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.TimeFormatter;

class VideoController {
  private static final Logger LOG = Logger.create(VideoController.class.getSimpleName());

  private final View blackOverlay;
  private final ImageButton playPauseButton;
  private final View controlsLayout;
  private final SeekBar seekBar;
  private final TextView currentTimeView;
  private final TextView endTimeView;
  private final VideoView videoView;

  /**
   * Zero until bind runs, so no retries are scheduled before then.
   */
  private int retryCount = 0;
  /**
   * True while the user drags the seek bar. It stops progress updates so the thumb is not pulled
   * back under the finger.
   */
  private boolean seeking;

  private RetryListener retryListener;

  // what == 1: refresh the progress, what == 2: retry playback
  private final Handler handler = new Handler() {
    // A no-argument Handler uses the Looper of the thread that builds it, so VideoController must
    // be created on a thread with a Looper, normally the main thread.
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 1:
          // Reschedules at the next whole second: at position 2350 ms the delay is 650 ms. The
          // chain stops when playback pauses or a seek begins.
          int pos = updateProgress();
          if (!seeking && videoView.isPlaying()) {
            sendEmptyMessageDelayed(1, 1000 - (pos % 1000));
          }
          break;
        case 2:
          retryPlayback();
          break;
      }
    }
  };

  VideoController(final VideoView videoView, final View overlay) {
    this.videoView = videoView;
    blackOverlay = overlay.findViewById(R.id.black_overlay_while_video_prepared);
    playPauseButton = (ImageButton) overlay.findViewById(R.id.vod_pause_play);
    controlsLayout = overlay.findViewById(R.id.vod_controls_layout);
    seekBar = (SeekBar) overlay.findViewById(R.id.vod_seek_bar);
    currentTimeView = (TextView) overlay.findViewById(R.id.vod_current_time);
    endTimeView = (TextView) overlay.findViewById(R.id.vod_end_time);
  }

  private String formatTime(int millis) {
    return TimeFormatter.formatPlayTime(millis);
  }

  private void updatePlayButton(boolean on) {
    playPauseButton.setImageResource(on ? R.drawable.cf_icon_pause_l : R.drawable.cf_icon_play_l);
  }

  /**
   * Refreshes the controls once and sends message 1. If the video is paused, that message updates
   * once and does not reschedule.
   */
  private void startProgressUpdates() {
    updateProgress();
    refreshPlayButton();
    handler.sendEmptyMessage(1);
  }

  private void setupControls(final WatchingStreaming streaming) {
    playPauseButton.setVisibility(View.VISIBLE);
    controlsLayout.setVisibility(View.VISIBLE);

    playPauseButton.setOnClickListener(new SafeClickListener() {
      @Override
      public void onSafeClick(final View view) {
        if (videoView.isPlaying()) videoView.pause();
        else videoView.start();

        startProgressUpdates();
      }
    });

    currentTimeView.setText(TimeFormatter.formatPlayTime(0));
    // The end label starts from the snapshot's play time. updateProgress later replaces it with
    // the player's duration.
    endTimeView.setText(TimeFormatter.formatPlayTime(streaming.playTime));

    // Positions are stored in thousandths of the duration, not in milliseconds.
    seekBar.setMax(1000);
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
          return;
        }

        // The long math keeps duration times progress from overflowing an int on long videos. A
        // 120000 ms video at progress 250 seeks to 30000 ms.
        long newPosition = (long) videoView.getDuration() * progress / 1000L;
        videoView.seekTo((int) newPosition);
        currentTimeView.setText(formatTime((int) newPosition));
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        // Drops pending refreshes so none move the thumb during the drag.
        seeking = true;
        handler.removeMessages(1);
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        // Resumes the refresh chain after the drag ends. handleMessage reschedules it only if
        // playback is running.
        seeking = false;
        updateProgress();
        refreshPlayButton();
        handler.sendEmptyMessage(1);
      }
    });
  }

  private void refreshPlayButton() {
    final boolean on = videoView.isPlaying();
    updatePlayButton(on);
  }

  private int updateProgress() {
    // Returns 0 while seeking, which is also what handleMessage sees then.
    if (videoView == null || seeking) {
      return 0;
    }

    // Update seek bar
    int position = videoView.getCurrentPosition();
    int duration = videoView.getDuration();
    if (duration > 0) {
      // Scales to the 0–1000 range: 30000 ms of 120000 ms gives 250. A zero duration skips this,
      // avoiding a divide by zero.
      long pos = 1000L * position / duration;
      seekBar.setProgress((int) pos);
    }
    int percent = videoView.getBufferPercentage();
    // The buffer percentage runs 0 to 100, so times 10 puts it on the bar's scale: 40% gives 400.
    seekBar.setSecondaryProgress(percent * 10);

    // Update video time
    endTimeView.setText(formatTime(duration));
    currentTimeView.setText(formatTime(position));
    return position;
  }

  private void resetRetryCount() {
    retryCount = 5;
    LOG.log("Video initRetryCount " + retryCount);
  }

  /**
   * Counts a retry only when a listener is set. Without one, the count never falls.
   */
  private void retryPlayback() {
    if (retryListener != null) {
      retryListener.onRetry();
      retryCount--;
      LOG.log("Video sendRetryEvent " + retryCount);
    }
  }

  /**
   * Installs all listeners and, for VIDEO only, the manual controls. Call it before playback
   * starts so the first prepare and error callbacks are caught.
   */
  void bind(final WatchingStreaming streaming) {
    if (WatchingStreaming.StreamingType.VIDEO.equals(streaming.type)) {
      setupControls(streaming);
    }
    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(final MediaPlayer mp) {
        LOG.log("Video OnPrepared " + retryCount);

        // The black cover stays until the player has prepared the first frame.
        blackOverlay.setVisibility(View.GONE);
        if (WatchingStreaming.StreamingType.VIDEO.equals(streaming.type)) {
          updateProgress();
          updatePlayButton(true);
          handler.sendEmptyMessage(1);
        }
        // A successful prepare refills the budget to 5, so only failures in a row use it up.
        resetRetryCount();
      }
    });
    videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
      @Override
      public boolean onError(final MediaPlayer mp, final int what, final int extra) {
        boolean showMessage = false;

        videoView.stopPlayback();

        LOG.log("Video OnError " + retryCount);
        // Returning true marks the error as handled, so VideoView does not run its default error
        // handling. At zero retries it returns false and that default runs.
        if (retryCount > 0) {
          handler.sendEmptyMessageDelayed(2, 3000L);
          showMessage = true;
        }
        return showMessage;
      }
    });
    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(final MediaPlayer mediaPlayer) {
        LOG.log("Video OnCompletion " + retryCount);
        // A recorded video that ends just updates the button. For a live stream, the end is
        // treated like a drop and retried.
        switch (streaming.type) {
          case VIDEO:
            refreshPlayButton();
            break;
          case STREAMING:
            if (retryCount > 0) handler.sendEmptyMessageDelayed(2, 3000L);
            break;
        }
      }
    });
    resetRetryCount();
  }

  public void setRetryListener(final RetryListener retryListener) {
    this.retryListener = retryListener;
  }

  public interface RetryListener {
    void onRetry();
  }
}
