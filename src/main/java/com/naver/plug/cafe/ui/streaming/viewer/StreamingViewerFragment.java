/*
 * A full-screen dialog that plays a live stream or a recorded video with a chat panel, and can
 * shrink to a draggable mini window. showStreaming and showVideo dismiss any viewer under the
 * shared tag and show a new one. onCreate reads the type and id, and onViewCreated calls
 * loadStreaming. That fetches a WatchingStreaming snapshot once, then adds the child video and
 * chat fragments and builds their presenters. The child video fragment drives this class through
 * ViewerControls: it shrinks, closes and likes. Login changes and hideControls fetch the snapshot
 * again and hand it to the presenters. dragPoint carries the mini window's position between
 * fadeOut and restoreWindow.
 */
package com.naver.plug.cafe.ui.streaming.viewer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.api.streaming.StreamingApi;
import com.naver.plug.cafe.api.streaming.StreamingVideoResponse;
import com.naver.plug.cafe.login.LoginManager;
import com.naver.plug.cafe.ui.AlertDialogFragment;
import com.naver.plug.cafe.ui.parent.dialog.DragTouchListener;
import com.naver.plug.cafe.ui.parent.dialog.FullScreenDialogFragment;
import com.naver.plug.cafe.ui.streaming.StreamingFragments;
import com.naver.plug.cafe.ui.streaming.animation.LikeSurfaceView;
import com.naver.plug.cafe.ui.streaming.chatting.ChattingController;
import com.naver.plug.cafe.ui.streaming.chatting.ChattingFragment;
import com.naver.plug.cafe.ui.streaming.chatting.ChattingPresenter;
import com.naver.plug.cafe.ui.streaming.viewer.WatchingStreaming.StreamingType;
import com.naver.plug.cafe.util.DisplayUtil;
import com.naver.plug.cafe.util.JackpotLogger;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.RequestListener;

/**
 * As ViewerControls, this class owns the dialog window, while StreamingViewerFragment2 only plays
 * the video.
 */
public class StreamingViewerFragment extends FullScreenDialogFragment implements StreamingViewerFragment2.ViewerControls {
  private String streamingId;
  private StreamingType streamType;

  /**
   * Both presenters are null until the first snapshot loads. They are built in the same
   * synchronous step that follows setting streaming.
   */
  private StreamingViewerPresenter videoPresenter;
  private ChattingPresenter chattingPresenter;

  private View chattingView;
  private LikeSurfaceView likeAnimationView;

  /**
   * Null until the first load. Once it is set, loadStreaming skips the network and only sets up
   * the child fragments.
   */
  private WatchingStreaming streaming;
  /**
   * The top-left of the mini window in pixels. It stays null until the first fadeOut or
   * restoreWindow, so the first shrink uses a 4 dp margin in both directions.
   */
  private Point dragPoint;

  public StreamingViewerFragment() {
  }

  public static StreamingViewerFragment newInstance(final StreamingType streamType, final String streamingId) {
    StreamingViewerFragment fragment = new StreamingViewerFragment();
    Bundle b = new Bundle();
    b.putSerializable("com.naver.glink.ARG_STREAMING_TYPE", streamType);
    b.putString("com.naver.glink.ARG_STREAMING_ID", streamingId);
    fragment.setArguments(b);
    return fragment;
  }

  /**
   * Keeps one viewer per fragment manager: an existing one under the tag is dismissed first. The
   * back-stack entry lets Back pop the new dialog.
   */
  private static void showViewer(final Context context, final StreamingType streamType, final String streamingId) {
    final FragmentManager manager = StreamingFragments.fragmentManagerOf(context);
    final Fragment fragment = manager.findFragmentByTag("streaming-viewer-fragment");
    if (fragment != null) ((StreamingViewerFragment) fragment).dismiss();

    final FragmentTransaction fragmentTransaction = manager.beginTransaction()
        .addToBackStack("streaming-viewer-fragment");
    final android.app.DialogFragment dialogFragment = newInstance(streamType, streamingId);
    dialogFragment.show(fragmentTransaction, "streaming-viewer-fragment");
  }

  public static void showStreaming(Context context, String streamingId) {
    showViewer(context, StreamingType.STREAMING, streamingId);
  }

  /**
   * Only errors that carry a message show a dialog, and confirming it closes the viewer. Other
   * errors leave the viewer open with nothing loaded.
   */
  private void showError(PlugError error) {
    if (error.hasErrorMessage()) {
      AlertDialogFragment.newMessageBuilder(getActivity(), error.errorMessage)
          .setListener(new AlertDialogFragment.DialogListener() {
            @Override
            public void onPositive(final DialogInterface dialog, final int which) {
              dismiss();
            }
          }).show();
    }
  }

  public static void showVideo(final Context context, final String videoId) {
    showViewer(context, StreamingType.VIDEO, videoId);
  }

  /**
   * Runs on every onResume, so each return to the screen logs another scene entry for the current
   * type.
   */
  private void trackScene() {
    if (streamType == StreamingType.STREAMING)
      JackpotLogger.log(JackpotEvent.SCENE_ENTER.STREAMING_DETAIL_ONAIR, streamingId);
    else if (streamType == StreamingType.VIDEO)
      JackpotLogger.log(JackpotEvent.SCENE_ENTER.STREAMING_DETAIL_VOD, streamingId);
  }

  /**
   * Runs in two passes: with no snapshot it fetches one, stores it in the callback and calls
   * itself again. On that second pass it takes the else branch and builds the children.
   */
  private void loadStreaming() {
    if (streaming == null) {
      StreamingApi.watchStreaming(getActivity(), streamType, streamingId, new StreamingApi.Callback() {
        @Override
        public void onStreamingLoaded(WatchingStreaming streaming) {
          StreamingViewerFragment.this.streaming = streaming;
          loadStreaming();
        }

        @Override
        public void onError(PlugError error) {
          showError(error);
        }
      });
    } else {
      setupVideoFragment();
      setupChattingFragment();
    }
  }

  /**
   * Reuses a video child already in the container, for example one restored by the fragment
   * manager, and adds one otherwise. commitAllowingStateLoss lets the add go through even if the
   * network callback lands after the state is saved.
   */
  private void setupVideoFragment() {
    StreamingViewerFragment2 viewerFragment2 = (StreamingViewerFragment2) getChildFragmentManager()
        .findFragmentById(R.id.streaming_viewer);
    if (viewerFragment2 == null) {
      viewerFragment2 = StreamingViewerFragment2.newInstance();
      getChildFragmentManager().beginTransaction()
          .add(R.id.streaming_viewer, viewerFragment2)
          .commitAllowingStateLoss();
    }
    // The controls are set before the presenter is created, on the existing or the new child
    // alike, because the presenter is rebuilt on every call.
    viewerFragment2.setControls(this);
    videoPresenter = new StreamingViewerPresenter(getActivity(), viewerFragment2, streaming);
  }

  private void setupChattingFragment() {
    ChattingFragment chattingFragment = (ChattingFragment) getChildFragmentManager()
        .findFragmentById(R.id.streaming_chatting);
    if (chattingFragment == null) {
      // Built only when no chat child exists in the container yet. An existing one is kept and
      // gets a new presenter.
      chattingFragment = ChattingFragment.newInstance(false);
      getChildFragmentManager().beginTransaction()
          .add(R.id.streaming_chatting, chattingFragment)
          .commitAllowingStateLoss();
    }
    chattingPresenter = new ChattingPresenter(getActivity(), chattingFragment, streaming);
  }

  /**
   * Makes the window focusable again and saves its current x and y into dragPoint before
   * expanding. A later fadeOut then reopens the mini window where the user last dragged it.
   */
  final void restoreWindow() {
    final Window window = getDialog().getWindow();
    if (window != null) {
      window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
      WindowManager.LayoutParams params = window.getAttributes();
      dragPoint = new Point(params.x, params.y);
      expandToScreen();

      // The like animation runs only in mini mode, so it stops here.
      if (likeAnimationView != null)
        likeAnimationView.setRunning(false);
    }
  }

  /**
   * Shrinks the viewer to a 176 by 99 dp mini window at dragPoint and makes it non-focusable, so
   * the app behind it gets input.
   */
  @Override
  public void fadeOut(final View touchMove, final Runnable onClick) {
    final Window window = getDialog().getWindow();
    if (window != null) {
      window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

      final int margin = DisplayUtil.dpToPx(4);
      if (dragPoint == null) dragPoint = new Point(margin, margin);

      // Clears the old click listener before the new drag listener is attached, so one tap
      // triggers only the new handler.
      touchMove.setOnClickListener(null);
      DragTouchListener.forDialog(getDialog())
          .setMargin(margin)
          .setOnClickListener(RunnableClickListener.create(this, onClick))
          .attachTo(touchMove);
      setWindowBounds(dragPoint.x, dragPoint.y, DisplayUtil.dpToPx(176), DisplayUtil.dpToPx(99));

      // Starts the floating-heart animation while the window is small.
      if (likeAnimationView != null)
        likeAnimationView.setRunning(true);
    }
  }

  /**
   * A tap on the mini window restores full screen first and then runs the action.
   */
  void handleActionClick(final Runnable action, final View v) {
    // Restores the full window before running the action, so the action sees the full-size viewer.
    restoreWindow();
    action.run();
  }

  public void onEvent(final ChattingController.ReactionState event) {
    // Every like on the channel, the user's own included, floats one heart.
    if (likeAnimationView != null && !event.fromUser && streamingId.equals(event.streamId)) {
      // Adds one particle for each reaction on this stream that is not flagged fromUser. Other
      // streams and the user's own likes are filtered out above.
      likeAnimationView.addParticle();
    }
  }

  public void onEvent(final LoginManager.LoginStateEvent event) {
    // What the member may do here (chat, like, report) comes with the snapshot: it is read again.
    if (streaming == null) {
      // Before the first snapshot the presenters do not exist, and loadStreaming will fetch a
      // fresh copy anyway.
      return;
    }
    StreamingApi.watchStreaming(getActivity(), streamType, streamingId, new StreamingApi.Callback() {
      @Override
      public void onStreamingLoaded(WatchingStreaming streaming) {
        StreamingViewerFragment.this.streaming = streaming;
        // The new snapshot replaces the old one in both presenters, so their state follows the new
        // login.
        videoPresenter.setStreaming(streaming);
        chattingPresenter.setStreaming(streaming);
      }
    });
  }

  @Override
  public void setOverlayVisible(final boolean visible) {
    // Hides or shows only the chat container. The video area is not touched.
    chattingView.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  @Override
  public void closeViewer() {
    dismiss();
  }

  @Override
  public void toggleLike() {
    chattingPresenter.onLikeClick();
  }

  @Override
  public void hideControls() {
    // Fetches the video response by the same id and replaces the snapshot with a VIDEO-type one.
    // Only the video presenter receives it.
    StreamingApi.getStreamingVideo(streamingId).execute(getActivity(), new RequestListener<StreamingVideoResponse>() {
      @Override
      public void onSuccess(final StreamingVideoResponse response) {
        streaming = new WatchingStreaming(response);
        videoPresenter.setStreaming(streaming);
      }
    });
  }

  @Override
  public void dismiss() {
    // Hides the like animation before the dialog closes. The view must exist by then.
    likeAnimationView.hide();
    super.dismiss();
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    streamType = (StreamingType) getArguments().getSerializable("com.naver.glink.ARG_STREAMING_TYPE");
    streamingId = getArguments().getString("com.naver.glink.ARG_STREAMING_ID");
  }

  @Override
  @SuppressLint("RtlHardcoded")
  public Dialog onCreateDialog(final Bundle savedInstanceState) {
    final Dialog dialog = super.onCreateDialog(savedInstanceState);

    final Window window = dialog.getWindow();
    if (window != null) {
      window.requestFeature(Window.FEATURE_NO_TITLE);
      window.setDimAmount(0);
      window.setBackgroundDrawable(new ColorDrawable(0));
      window.setGravity(Gravity.LEFT | Gravity.TOP);
      window.setWindowAnimations(R.style.multimedia_dialog_anim);
      window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
          | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
          | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
      // ADJUST_NOTHING keeps the layout fixed when the keyboard opens, and STATE_HIDDEN keeps the
      // keyboard closed when the viewer appears. Both are ORed into the existing mode.
      window.setSoftInputMode(window.getAttributes().softInputMode
          | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
          | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
      // Clears the dim flag as well as setting the dim amount to zero, so nothing behind the
      // dialog is darkened.
      window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
    return dialog;
  }

  @Override
  public View onCreateView(
      final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    return inflater.inflate(R.layout.dialog_streaming_viewer, container, false);
  }

  @Override
  public void onResume() {
    super.onResume();
    // The view is null before onViewCreated, hence the check.
    if (likeAnimationView != null)
      likeAnimationView.show();

    trackScene();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Expands to full screen on every start, even after a fadeOut. dragPoint is kept for the next
    // shrink.
    expandToScreen();
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    chattingView = view.findViewById(R.id.streaming_chatting);

    likeAnimationView = (LikeSurfaceView) view.findViewById(R.id.streaming_like_animation_layout);

    // Loading starts only after the chat and animation views are found, so the later callbacks can
    // use them.
    loadStreaming();
  }
}
