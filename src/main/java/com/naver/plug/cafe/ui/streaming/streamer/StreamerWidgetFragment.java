/*
 * A small, non-focusable overlay window for the streamer that shows elapsed time, viewer and like
 * counts, and chat messages. The views are found in onViewCreated, and the onEvent handlers then
 * update them in place. Every handler first checks that its view or adapter exists, so events that
 * arrive before the view is created are dropped. Count and message events are also matched against
 * the stream id from the arguments. Dragging the handle moves the window, and tapping it opens the
 * streamer settings through StreamerTouchListener.
 */
package com.naver.plug.cafe.ui.streaming.streamer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.dialog.DragTouchListener;
import com.naver.plug.cafe.ui.parent.dialog.FullScreenDialogFragment;
import com.naver.plug.cafe.ui.streaming.chatting.ChattingAdapter;
import com.naver.plug.cafe.ui.streaming.chatting.ChattingController;
import com.naver.plug.cafe.ui.streaming.chatting.MessageDetailFragment;
import com.naver.plug.cafe.util.ToggleClickListener;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class StreamerWidgetFragment extends FullScreenDialogFragment {
  /**
   * Set once in onCreate and compared with each event's streamId. TextUtils.equals also treats two
   * nulls as equal.
   */
  private String streamingId;
  private TextView streamingTimeView;
  /**
   * Built in a field initializer with this, so the listener exists before any view does and lives
   * as long as the fragment.
   */
  private View.OnClickListener touchListener = StreamerTouchListener.create(this);
  private TextView viewerCountView;
  private TextView likeCountView;
  private ChattingAdapter chatAdapter;

  public StreamerWidgetFragment() {}

  /**
   * The argument key must match the one read in onCreate, or streamingId stays null.
   */
  public static StreamerWidgetFragment newInstance(String streamingId) {
    StreamerWidgetFragment fragment = new StreamerWidgetFragment();
    Bundle bundle = new Bundle();
    bundle.putString("com.naver.glink.ARG_STREAMING_ID", streamingId);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Requires arguments set through newInstance. A fragment built with only the no-arg
    // constructor has none to read.
    streamingId = getArguments().getString("com.naver.glink.ARG_STREAMING_ID");
  }

  /**
   * Not filtered by stream id, so any elapsed event updates the label while the view exists.
   */
  public void onEvent(final StreamingFragment.ElapsedEvent event) {
    if (streamingTimeView != null) {
      streamingTimeView.setText(event.elapsedText);
    }
  }

  public void onEvent(final ChattingController.ViewerCountChanged event) {
    if (viewerCountView != null && TextUtils.equals(streamingId, event.streamId)) {
      viewerCountView.setText(String.valueOf(event.count));
    }
  }

  /**
   * The like count is replaced, not added to, with the count carried by the event.
   */
  public void onEvent(final ChattingController.ReactionState event) {
    if (likeCountView != null && TextUtils.equals(streamingId, event.streamId)) {
      likeCountView.setText(String.valueOf(event.count));
    }
  }

  /**
   * Only successful loads for this stream reach the adapter. The previous flag is passed through
   * unchanged.
   */
  public void onEvent(final ChattingController.MessagesLoaded event) {
    if (chatAdapter != null && event.succeeded && TextUtils.equals(streamingId, event.streamId)) {
      chatAdapter.addMessages(event.messages, event.previous);
    }
  }

  /**
   * Applies to any stream, because this event carries no stream id to check.
   */
  public void onEvent(final MessageDetailFragment.MessageHolder event) {
    if (chatAdapter != null) {
      chatAdapter.markDeleted(event.message);
    }
  }

  @Override
  @SuppressLint("RtlHardcoded")
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final Dialog dialog = super.onCreateDialog(savedInstanceState);

    // Keeps a tap outside the small window from closing the overlay.
    dialog.setCanceledOnTouchOutside(false);

    final Window window = dialog.getWindow();
    if (window != null) {
      // requestFeature must run before the dialog's content is set, which is why it is done here
      // rather than in onCreateView.
      window.requestFeature(Window.FEATURE_NO_TITLE);
      window.setDimAmount(0);
      window.setBackgroundDrawable(new ColorDrawable(0));
      // With LEFT|TOP gravity, the window's x and y are offsets from the top-left corner, which
      // the drag listener relies on when it moves the window.
      window.setGravity(Gravity.LEFT | Gravity.TOP);
      window.setWindowAnimations(R.style.multimedia_dialog_anim);
      // NOT_FOCUSABLE sends key input, and touches outside the window, to the window behind it.
      // WATCH_OUTSIDE_TOUCH still reports those outside touches to this window.
      window.addFlags(0
          | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
          | WindowManager.LayoutParams.FLAG_FULLSCREEN
          | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
          | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
      );
    }
    return dialog;
  }

  @Override
  public View onCreateView(
      final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_streamer_widget, container, false);
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    streamingTimeView = (TextView) view.findViewById(R.id.streamer_streaming_time);

    viewerCountView = (TextView) view.findViewById(R.id.streamer_viewer_count);
    // Starts at 0 until the first ViewerCountChanged event for this stream arrives.
    viewerCountView.setText("0");

    likeCountView = (TextView) view.findViewById(R.id.streamer_like_count);
    likeCountView.setText("0");

    // One handle does two jobs: a drag moves the dialog window, and a tap runs touchListener to
    // open settings.
    DragTouchListener.forDialog(getDialog())
        .setOnClickListener(touchListener)
        .attachTo(view.findViewById(R.id.streamer_touch_move));

    ListView chatMessages = (ListView) view.findViewById(R.id.streamer_chat_messages);
    chatAdapter = new ChattingAdapter(getActivity(), true);
    chatMessages.setAdapter(chatAdapter);
    // The view with id empty is shown in place of the list while the adapter has no messages.
    chatMessages.setEmptyView(view.findViewById(R.id.empty));

    final View toggleIcon = view.findViewById(R.id.streamer_toggle_chatting_icon);
    final View chatLayout = view.findViewById(R.id.streamer_chat_messages_layout);
    // onToggle gets the new state on each tap. When it is true, the chat shows and the icon turns
    // 180 degrees; when false, the chat is removed from layout.
    view.findViewById(R.id.streamer_toggle_chatting).setOnClickListener(new ToggleClickListener() {
      @Override
      public void onToggle(final boolean toggled) {
        toggleIcon.setRotation(toggled ? 180 : 0);
        chatLayout.setVisibility(toggled ? View.VISIBLE : View.GONE);
      }
    });
  }
}
