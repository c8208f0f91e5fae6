/*
 * Screen for watching a live stream or a recorded video. onViewCreated finds every view and wires
 * the fixed buttons, then calls presenter.onStart(). The presenter then calls back through the
 * ViewerPresenter methods (showStreaming2, playVideo, showError, setLikeState, the menus) to fill
 * the screen and start playback. Chat events update the counters through onEvent. Both the
 * presenter and the ViewerControls must be set before the view is created. onPause stops polling
 * and saves the video position, and onResume restores the position and polls again.
 */
package com.naver.plug.cafe.ui.streaming.viewer;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.streaming.StreamingResponse;
import com.naver.plug.cafe.ui.parent.dialog.EventFragment;
import com.naver.plug.cafe.ui.parent.plugfragment.ItemsDialog;
import com.naver.plug.cafe.ui.streaming.StreamingReportFragment;
import com.naver.plug.cafe.ui.streaming.chatting.ChattingController;
import com.naver.plug.cafe.util.DateFormatter;
import com.naver.plug.cafe.util.DisplayUtil;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.TextFormatter;
import com.naver.plug.cafe.util.ToggleClickListener;

import java.util.concurrent.TimeUnit;

public class StreamingViewerFragment2 extends EventFragment implements StreamingContract.ViewerPresenter {

    private static final Logger logger = Logger.getLogger(StreamingViewerFragment2.class.getSimpleName());
    /**
     * Receives all user actions and lifecycle calls. It is stored by setPresenter or bindPresenter
     * and must be set before onViewCreated, because that method ends by calling
     * presenter.onStart().
     */
    private StreamingContract.ViewerView presenter;
    /**
     * Actions supplied by the host through setControls. start, minimize, applyChatState and the
     * live like button all call it without a null check.
     */
    private ViewerControls controls;

    private View controlsOverlay;
    private View chatEmptyView1;
    private View chatEmptyView2;
    private ImageButton sizeToggleButton;
    private ImageButton videoLikeButton;
    private ImageButton chatToggleButton;

    private VideoView videoView;
    private TextView titleView;
    private ImageView profileImage;
    private TextView nicknameView;
    private TextView createDateView;
    private TextView viewerCountView;
    private TextView likeCountView;
    private TextView videoLikeCountView;
    private View countsLayout;
    private ImageButton likeButton;

    private View errorLayout;
    private TextView errorText;
    private TextView minimizeErrorText;

    /**
     * Only ever set below API 23, through markSizeRefresh. The layout-change listener registered
     * in onViewCreated reads it, resizes the video surface once and clears it.
     */
    private boolean needsSizeRefresh;
    /**
     * Video position in milliseconds, saved in onPause and sought to in onResume. It is used only
     * for VIDEO, so it stays 0 for live streams.
     */
    private int savedPosition;
    /**
     * Kept in a field so that minimize can reattach it as the root click listener. cancelAutoHide
     * and the 3-second delayed hide in showStreaming2 also reset it.
     */
    private ToggleClickListener overlayToggle;
    private ToggleClickListener chatToggle;

    private void setViewerCount(int count) {
        // Clamps to at least 1, so a reported count of 0 or below shows as 1. Integer.MAX_VALUE is
        // passed as the formatter's limit.
        viewerCountView.setText(TextFormatter.formatCount(getActivity(), Math.max(count, 1), Integer.MAX_VALUE));
    }

    public void onEvent(ChattingController.ViewerCountChanged event) {
        // Chat events can arrive before onViewCreated has looked up the view, or after the view is
        // gone, so a null view means the event is skipped.
        if (viewerCountView != null) {
            setViewerCount(event.count);
        }
    }

    public void onEvent(ChattingController.ReactionState event) {
        // This updates the live like counter, not videoLikeCountView, which only setLikeState
        // changes.
        if (likeCountView != null) {
            setLikeCount(event.count);
        }
    }

    /**
     * Runs on each showStreaming2 call and replaces the earlier listeners. The overlay toggle
     * starts activated (true) because the overlay starts visible, so the first tap on the root
     * hides it. The size toggle is not kept in a field, so cancelAutoHide cannot reset it.
     */
    private void setupButtons(View view) {
        overlayToggle = new ToggleClickListener(true) {
            @Override
            public void onToggle(boolean activated) {
                controlsOverlay.setVisibility(activated ? View.VISIBLE : View.GONE);
            }
        };
        view.setOnClickListener(overlayToggle);
        chatToggle = new ToggleClickListener() {
            @Override
            public void onToggle(boolean activated) {
                applyChatState(activated);
            }
        };
        chatToggleButton.setOnClickListener(chatToggle);
        sizeToggleButton.setOnClickListener(new ToggleClickListener() {
            @Override
            public void onToggle(boolean activated) {
                updateSizeToggle(activated);
            }
        });
    }

    private void bindStreaming(View view, final WatchingStreaming streaming) {
        // The error layout is hidden first so that a rebind after an error shows the video again.
        errorLayout.setVisibility(View.GONE);
        titleView.setText(streaming.title);
        nicknameView.setText(streaming.nickName);
        setViewerCount(streaming.viewCount);
        setLikeCount(streaming.likeCount);
        Glide.with(getActivity()).load(streaming.profileImageUrl)
                .placeholder(R.drawable.cf_img_pfdefault).into(profileImage);
        // Each bind creates a new VideoController over the same VideoView and root view.
        VideoController vc = new VideoController(videoView, view);
        vc.bind(streaming);
        vc.setRetryListener(new VideoController.RetryListener() {
            @Override
            public void onRetry() {
                // Retry only while no error is shown.
                if (errorLayout.getVisibility() != View.VISIBLE) {
                    // A seekToSaved of false makes playVideo load the same quality again without
                    // seeking.
                    presenter.setQuality(streaming.getQuality(), false);
                }
            }
        });
        // For recorded videos this swaps the live header for video details: a heart button that
        // calls likeStreaming, the creation date, a different viewer icon and the video like
        // count. The LIVE label and the live like button are hidden. Live streams keep the
        // layout's defaults.
        if (streaming.isVideo()) {
            videoLikeButton.setVisibility(View.VISIBLE);
            videoLikeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.likeStreaming();
                }
            });
            view.findViewById(R.id.live_text).setVisibility(View.GONE);
            createDateView.setVisibility(View.VISIBLE);
            createDateView.setText(DateFormatter.format(streaming.createDateTime));
            viewerCountView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.cf_icon_vodview_ws, 0, 0, 0);
            videoLikeCountView.setVisibility(View.VISIBLE);
            likeButton.setVisibility(View.GONE);
        }
        // The counts start out placed as if the chat panel were closed.
        updateCountsLayout(false);
    }

    private void applyQualityForType(WatchingStreaming.StreamingType type,
                                            StreamingResponse.Quality quality) {
        // A live stream always reloads without seeking, since it has no position to keep.
        switch (type) {
            case STREAMING:
                presenter.setQuality(quality, false);
                break;
            case VIDEO:
                // Keep the playback position unless the video is about to end.
                boolean wantStart = videoView.getDuration() - videoView.getCurrentPosition() >
                        TimeUnit.SECONDS.toMillis(1);
                // For example, a duration of 60000 ms at position 59500 leaves 500 ms, which is
                // not above 1000, so wantStart is false and playVideo does not seek. At position
                // 30000 wantStart is true and playback resumes at that point.
                presenter.setQuality(quality, wantStart);
                break;
        }
    }

    private void updateCountsLayout(boolean chatState) {
        // The two -2 values are WRAP_CONTENT. A new params object is built on each call, so no
        // rule from the previous placement survives.
        final RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(-2, -2);
        // Only landscape with the chat closed puts the counts to the right of the etc layout,
        // under the title, with a 4 dp top margin and an 8 dp left margin. Every other case aligns
        // them to the start of the etc layout and below it, with only the 4 dp top margin.
        if (GlinkSdk.isLandscape() && !chatState) {
            params.addRule(RelativeLayout.RIGHT_OF, R.id.streaming_etc_layout);
            params.addRule(RelativeLayout.BELOW, R.id.streaming_title);
            params.topMargin = DisplayUtil.dpToPx(4.0F);
            params.leftMargin = DisplayUtil.dpToPx(8.0F);
        } else {
            params.addRule(RelativeLayout.ALIGN_START, R.id.streaming_etc_layout);
            params.addRule(RelativeLayout.BELOW, R.id.streaming_etc_layout);
            params.topMargin = DisplayUtil.dpToPx(4.0F);
        }
        countsLayout.setLayoutParams(params);
    }

    private void setLikeCount(int count) {
        // Unlike setViewerCount, this does not clamp, so 0 shows as 0.
        likeCountView.setText(TextFormatter.formatCount(getActivity(), count, Integer.MAX_VALUE));
    }

    /**
     * Opening the chat (true) shows the pressed chat icon, the second empty view and the size
     * button. Through updateSizeToggle(false) it also shows the full-size icon and the first empty
     * view. Closing hides the size button and, through updateSizeToggle(true), hides the first
     * empty view. The counts are then moved and the host overlay is set to match.
     */
    private void applyChatState(boolean state) {
        chatToggleButton.setImageResource(state ? R.drawable.cf_icon_livechat_w_pressed :
                R.drawable.cf_icon_livechat_w_normal);
        final int visibility = state ? View.VISIBLE : View.GONE;
        chatEmptyView2.setVisibility(visibility);
        sizeToggleButton.setVisibility(visibility);
        updateSizeToggle(!state);
        updateCountsLayout(state);
        controls.setOverlayVisible(state);
    }

    public static StreamingViewerFragment2 newInstance() {
        return new StreamingViewerFragment2();
    }

    private void minimize() {
        // If the view is already gone, nothing happens.
        final View root = getView();
        if (root != null) {
            // During the fade the compact error text replaces the full one, and the toggles are
            // turned off so that they do not act while the view fades.
            errorText.setVisibility(View.GONE);
            minimizeErrorText.setVisibility(View.VISIBLE);
            cancelAutoHide();
            markSizeRefresh(true);

            controls.fadeOut(getView(), new Runnable() {
                @Override
                public void run() {
                    errorText.setVisibility(View.VISIBLE);
                    minimizeErrorText.setVisibility(View.GONE);
                    // Once the fade finishes, the full error text comes back and the root again
                    // toggles the overlay on click with no touch listener. Below API 23 the
                    // surface is flagged for another resize.
                    root.setOnClickListener(overlayToggle);
                    root.setOnTouchListener(null);
                    markSizeRefresh(true);
                }
            });
        }
    }

    // Before API 23 the video surface has to be resized after the next layout change.
    private void markSizeRefresh(boolean value) {
        // From API 23 the flag is never set, so the layout listener is never even registered.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            needsSizeRefresh = value;
        }
    }

    private void cancelAutoHide() {
        // Both toggles are created only in setupButtons, so they stay null until showStreaming2
        // has run.
        if (overlayToggle != null) {
            overlayToggle.setToggled(false);
        }
        if (chatToggle != null) {
            chatToggle.setToggled(false);
        }
    }

    /**
     * The presenter calls this when polling finds that a live stream has become a video or a video
     * has finished encoding.
     */
    @Override
    public void start() {
        controls.hideControls();
    }

    @Override
    public void setLikeState(int count, boolean state) {
        // A true state activates the heart button and uses the pressed heart icon. The count is
        // shown in short form.
        videoLikeButton.setActivated(state);
        videoLikeCountView.setText(TextFormatter.formatShortCount(getActivity(), count));
        videoLikeCountView.setCompoundDrawablesWithIntrinsicBounds(state ?
                R.drawable.cf_icon_heart_gs_pressed : R.drawable.cf_icon_heart_ws, 0, 0, 0);
    }

    @Override
    public void playVideo(StreamingResponse.Quality quality, boolean seekToSaved) {
        try {
            // The position is read before the new URI replaces the source, so a seek returns to
            // where the old quality was playing.
            int start = videoView.getCurrentPosition();
            videoView.setVideoURI(Uri.parse(quality.url));
            if (seekToSaved) {
                videoView.seekTo(start);
            }
            videoView.start();
        } catch (Exception e) {
            logger.error(e);
        }
    }

    @Override
    public void showReport(StreamingReportFragment.Report report) {
        StreamingReportFragment.newInstance(report).show(getFragmentManager(), null);
    }

    @Override
    public void showStreaming2(final WatchingStreaming streaming) {
        // Without a view this does nothing, which also skips the delayed hide.
        final View root = getView();
        if (root != null) {
            bindStreaming(root, streaming);
            setupButtons(root);
            // Hide the controls overlay after a short delay.
            root.postDelayed(new Runnable() {
                @Override
                public void run() {
                    overlayToggle.setToggled(false);
                }
            }, TimeUnit.SECONDS.toMillis(3));
        }
    }

    public void bindPresenter(StreamingContract.ViewerView presenter) {
        this.presenter = presenter;
    }

    public void setControls(ViewerControls controls) {
        this.controls = controls;
    }

    @Override
    public void showTitle(String message) {
        titleView.setText(message);
    }

    @Override
    public void showError(String message, int resId) {
        videoView.stopPlayback();
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setText(message);
        errorText.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
        minimizeErrorText.setText(message);
    }

    @Override
    public void closeViewer() {
        // The viewer closes only when the parent fragment is a StreamingViewerFragment. Otherwise
        // the call has no effect.
        if (getParentFragment() instanceof StreamingViewerFragment) {
            ((StreamingViewerFragment) getParentFragment()).dismiss();
        }
    }

    @Override
    public void showStreaming(final WatchingStreaming streaming) {
        ItemsDialog.ItemsDialogBuilder ii = ItemsDialog.createDialog();
        StreamingResponse.Quality quality = streaming.getQuality();
        if (quality != null) {
            ii.addMoreItem(GlinkSdk.getString(R.string.live_video_resolution) + " / " + quality.title,
                    R.drawable.cf_icon_resolution_b, new Runnable() {
                        @Override
                        public void run() {
                            presenter.showQualityMenu();
                        }
                    });
        }
        if (!TextUtils.isEmpty(streaming.linkUrl)) {
            ii.addMoreItem(GlinkSdk.getString(R.string.share_url), R.drawable.cf_icon_share_s,
                    new Runnable() {
                        @Override
                        public void run() {
                            presenter.shareStreaming();
                        }
                    });
        }
        final StreamingResponse.Authorities authorities = streaming.authority;
        if (authorities != null) {
            if (!streaming.own) {
                ii.addMoreItem(GlinkSdk.getString(R.string.live_report_message), R.drawable.cf_icon_report_b, new Runnable() {
                    @Override
                    public void run() {
                        if (authorities.report.able) {
                            presenter.showReport();
                        } else {
                            Toast.makeText(getActivity(), authorities.report.errorMessage,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
            if (authorities.deletion.able) {
                ii.addMoreItem(GlinkSdk.getString(R.string.delete), R.drawable.cf_icon_del_b_s, new Runnable() {
                    @Override
                    public void run() {
                        presenter.deleteStreaming();
                    }
                });
            }
        }
        ii.show(getActivity());
    }

    @Override
    public void showVideo(final WatchingStreaming streaming) {
        ItemsDialog.ItemsDialogBuilder ii = ItemsDialog.createDialog();
        for (int i = 0; i < streaming.qualities.size(); i++) {
            StreamingResponse.Quality quality = streaming.qualities.get(i);
            final boolean isVideoSelected = TextUtils.equals(quality.title, streaming.getQuality().title);
            if (isVideoSelected) {
                ii.setSelectedIndex(streaming.qualities.indexOf(quality));
            }
            ii.addAction(quality.title, new Runnable() {
                @Override
                public void run() {
                    if (!isVideoSelected) {
                        applyQualityForType(streaming.type, quality);
                    }
                }
            });
        }
        ii.show(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_streaming_viewer, container, false);
    }

    @Override
    public void onDestroy() {
        // Watch time is reported before the superclass tears down the fragment.
        presenter.reportWatchTime();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Polling stops before the player pauses. Only videos save a position, because a live
        // stream resumes at the live edge.
        presenter.stopPolling();
        if (presenter.getStreamType() == WatchingStreaming.StreamingType.VIDEO) {
            savedPosition = videoView.getCurrentPosition();
        }
        videoView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        // The video seeks back to the position saved in onPause before restarting. schedulePolling
        // cancels any earlier timer first, so repeated resumes never run two pollers.
        super.onResume();
        if (presenter.getStreamType() == WatchingStreaming.StreamingType.VIDEO) {
            videoView.seekTo(savedPosition);
        }
        videoView.start();
        presenter.schedulePolling();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sizeToggleButton = view.findViewById(R.id.streaming_video_size_toggle);
        videoLikeButton = view.findViewById(R.id.streaming_video_like);
        videoView = view.findViewById(R.id.video_view);
        titleView = view.findViewById(R.id.streaming_title);
        profileImage = view.findViewById(R.id.streamer_profile);
        nicknameView = view.findViewById(R.id.streamer_nickname);
        chatToggleButton = view.findViewById(R.id.streaming_chatting_toggle);
        controlsOverlay = view.findViewById(R.id.streaming_controls_overlay);
        chatEmptyView1 = view.findViewById(R.id.empty_view_for_chatting1);
        chatEmptyView2 = view.findViewById(R.id.empty_view_for_chatting2);
        viewerCountView = view.findViewById(R.id.streaming_viewer_count);
        likeCountView = view.findViewById(R.id.streaming_like_count);
        countsLayout = view.findViewById(R.id.streaming_counts_layout);
        likeButton = view.findViewById(R.id.streaming_like);
        errorLayout = view.findViewById(R.id.streaming_error_layout);
        errorText = view.findViewById(R.id.streaming_error_text);
        minimizeErrorText = view.findViewById(R.id.streaming_error_text_for_minimize);
        createDateView = view.findViewById(R.id.video_create_date_time);
        videoLikeCountView = view.findViewById(R.id.video_like_count);
        view.findViewById(R.id.streaming_more).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                presenter.showMoreMenu();
            }
        });
        view.findViewById(R.id.streaming_close).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                closeViewer();
            }
        });
        view.findViewById(R.id.streaming_minimize).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                minimize();
            }
        });
        // The 30 is passed to SafeClickListener as it stands. This button changes likes through
        // the host controls, not the presenter.
        likeButton.setOnClickListener(new SafeClickListener(30) {
            @Override
            public void onSafeClick(View v) {
                controls.toggleLike();
            }
        });

        // Below API 23 the video surface does not follow layout changes by itself, so it is
        // resized here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right,
                                           int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (videoView != null && needsSizeRefresh) {
                        // The flag is cleared before resizing, so each markSizeRefresh(true)
                        // causes only one resize and restart.
                        markSizeRefresh(false);
                        videoView.getHolder().setSizeFromLayout();
                        videoView.start();
                    }
                }
            });
        }

        // This is called last so that every view field is set before the presenter calls back into
        // them.
        presenter.onStart();
    }

    private void updateSizeToggle(boolean activated) {
        // Activated shows the reduction icon and hides the first empty view. Inactive shows the
        // full icon and makes that view visible.
        sizeToggleButton.setImageResource(activated ? R.drawable.cf_icon_chatreduction_w :
                R.drawable.cf_icon_chatfull_w);
        chatEmptyView1.setVisibility(activated ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setPresenter(Object presenter) {
        // Any object that is not a StreamingContract.ViewerView throws ClassCastException here.
        bindPresenter((StreamingContract.ViewerView) presenter);
    }

    /**
     * Host-side operations this fragment asks for. closeViewer is declared here, but this fragment
     * closes through its parent instead.
     */
    interface ViewerControls {
        void fadeOut(View view, Runnable action);
        void setOverlayVisible(boolean visible);
        void toggleLike();
        void hideControls();
        void closeViewer();
    }
}
