/*
 * Shows a video ad inside an image viewer page, relying on a VideoPanel for the thumbnail, data
 * warning and playback. On the main page, show either displays the item's error message or sets
 * the panel up, wraps its state listener so that one state change can be swallowed, and wires
 * close-click and completion handlers whose EventBus events depend on the ad type; it then
 * registers with EventBus. Leaving the main page pauses playback and unregisters, and reset also
 * unregisters.
 */
package com.naver.plug.cafe.ui.imageviewer.page;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import com.naver.plug.cafe.api.media.ImageItem;
import com.naver.plug.cafe.ui.imageviewer.ImageViewerIntent;
import com.naver.plug.cafe.util.event.EventBus;

/**
 * 뷰어에서 비디오광고 팝업을 출력하는 클래스
 */
public class VideoAdView implements ViewerPage {

    final VideoPanel videoPanel;
    /**
     * Set before show; the next main-page show of a playable item clears it and starts the play
     * flow with confirmation, as a thumbnail tap would.
     */
    private boolean pendingStart;
    private boolean registered;
    /**
     * When true, the next state change is swallowed and the flag cleared, so neither the wrapped
     * listener runs nor a GONE visibility event is posted.
     */
    boolean suppressClose;

    private final View view;

    public VideoAdView(View view) {
        this.view = view;
        videoPanel = new VideoPanel(view, true);
    }

    /**
     * 비디오 광고가 보여졌음을 EventBus 를 이용하여 호출부에 알림
     */
    final void postShowEvent() {
        EventBus.post(new ImageViewerIntent.BannerShownEvent());
    }

    /**
     * The registered flag turns repeated calls into no-ops, so show can register on every
     * main-page visit and unregister on every other visit.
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
    public void show(final Context context, final ImageViewerIntent.AdType adType, ImageItem item, boolean isMainPage) {
        if (isMainPage) {
            if (item.shouldHide(true)) {
                videoPanel.showError(item.getStatusMessage(true));
            } else {
                videoPanel.setup(context, item.vid, item.logoImage);

                // When setup ran its body, this is the listener it just installed, so wrappers do
                // not pile up across repeated shows.
                final VideoPanel.StateListener previousListener = videoPanel.getListener();
                videoPanel.setListener(new VideoPanel.StateListener() {
                    @Override
                    public void onStateChanged(boolean confirm) {
                        if (suppressClose) {
                            suppressClose = false;
                        } else {
                            previousListener.onStateChanged(confirm);
                            EventBus.post(new ImageViewerIntent.VisibilityEvent(View.GONE));
                        }
                    }
                });

                videoPanel.videoView.setOnVideoCloseClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Banner ads report being shown when closed; other types go back to the
                        // thumbnail and make the viewer visible again.
                        if (adType == ImageViewerIntent.AdType.BANNER) {
                            postShowEvent();
                        } else {
                            videoPanel.videoView.reset();
                            videoPanel.showThumbnail();
                            EventBus.post(new ImageViewerIntent.VisibilityEvent(View.VISIBLE));
                        }
                    }
                });

                videoPanel.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (adType == ImageViewerIntent.AdType.BANNER) {
                            postShowEvent();
                        }
                    }
                });

                if (pendingStart) {
                    pendingStart = false;
                    videoPanel.dispatchState(true);
                }
            }

            register();
        } else {
            // A page that is not the main one stops playback and stops receiving events until it
            // is shown as main again.
            videoPanel.pauseIfPlaying();
            unregister();
        }
    }

    public void setPendingStart(boolean pendingStart) {
        this.pendingStart = pendingStart;
    }

    @Override
    public void reset() {
        unregister();
    }
}
