/*
 * Hosts the live chat for one streaming id in a transparent, non-focusable dialog window whose own
 * bounds are resized to show or collapse the chat. newInstance stores the id in the arguments,
 * onCreate reads it, and onViewCreated attaches a ChattingFragment with a ChattingPresenter bound
 * to that id. Visibility changes arrive as ChatDialogArgs events through onEvent, and onStart
 * hides the chat each time the dialog starts. Each change posts updateChatBounds so that the
 * window size follows the layout's new visibility.
 */
package com.naver.plug.cafe.ui.streaming.streamer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.dialog.FullScreenDialogFragment;
import com.naver.plug.cafe.ui.streaming.chatting.ChattingFragment;
import com.naver.plug.cafe.ui.streaming.chatting.ChattingPresenter;
import com.naver.plug.cafe.util.event.Event;

public class StreamingChatDialog extends FullScreenDialogFragment {

    public static StreamingChatDialog newInstance(String streamingId) {
        final Bundle args = new Bundle();
        args.putString("com.naver.glink.ARG_STREAMING_ID", streamingId);

        final StreamingChatDialog dialog = new StreamingChatDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Carries the requested chat visibility; onEvent applies it only while the dialog has a view.
     */
    public static class ChatDialogArgs extends Event {

        public final boolean isChatVisible;

        public ChatDialogArgs(boolean isChatVisible) {
            this.isChatVisible = isChatVisible;
        }
    }

    private String streamingId;

    private void setChatVisible(final boolean visible) {
        // Requires a created view; onEvent checks for this, and onStart runs after onViewCreated.
        FrameLayout chatLayout = (FrameLayout) getView().findViewById(R.id.streaming_chatting);
        chatLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        // The bounds update is posted to the layout's queue so it runs after the visibility
        // change. By then the dialog may be detached, which is why updateChatBounds rechecks
        // isAdded.
        chatLayout.post(new Runnable() {

            @Override
            public void run() {
                updateChatBounds(visible);
            }
        });
    }

    /**
     * In portrait the chat is a full-width strip at the bottom, and in landscape it is a
     * fixed-width column from the top. Example in portrait: a 1080x1920 device with a 600 px chat
     * height gives x 0, y 1320, size 1080x600. A hidden chat keeps the position and width but has
     * height 0, so the window collapses.
     */
    final void updateChatBounds(boolean isChatVisible) {
        if (!isAdded()) {
            return;
        }

        final int rootWidth = GlinkSdk.getScreenLayout().getDeviceSize().x;
        final int rootHeight = GlinkSdk.getScreenLayout().getDeviceSize().y;

        int chatX = 0;
        int chatY = 0;
        int chatWidth = rootWidth;
        int chatHeight = 0;

        if (!GlinkSdk.isLandscape()) {
            chatHeight = (int) getResources().getDimension(R.dimen.streaming_chatting_height);
            chatY = rootHeight - chatHeight;
        } else {
            chatWidth = (int) getResources().getDimension(R.dimen.streaming_chatting_width);
            chatHeight = rootHeight - 1;
        }

        if (!isChatVisible) {       // collapse the window while the chat is hidden
            chatHeight = 0;
        }

        setWindowBounds(chatX, chatY, chatWidth, chatHeight);
    }

    private void attachChatFragment() {
        // Reuses a chat fragment already in the container so that view recreation does not add a
        // second one.
        ChattingFragment f = (ChattingFragment) getChildFragmentManager().findFragmentById(R.id.streaming_chatting);
        if (f == null) {
            f = ChattingFragment.newInstance(true);
            getChildFragmentManager().beginTransaction()
                    .add(R.id.streaming_chatting, f)
                    .commit();
        }

        // A new presenter binds the fragment to the streaming id on every call, and no reference
        // to it is kept here.
        new ChattingPresenter(getActivity(), f, streamingId);
    }

    public void onEvent(ChatDialogArgs args) {
        if (getView() != null) {
            setChatVisible(args.isChatVisible);
        }
    }

    private void hideChatLayout() {
        setChatVisible(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        streamingId = args.getString("com.naver.glink.ARG_STREAMING_ID");
    }

    @Override
    @SuppressLint("RtlHardcoded")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requestFeature has to be called before any content is set on the window, so all window
        // setup happens here. Zero dim and a transparent background keep the broadcast behind
        // visible, and FLAG_NOT_FOCUSABLE keeps key input going to the window underneath.
        Dialog d = super.onCreateDialog(savedInstanceState);

        Window window = d.getWindow();

        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setDimAmount(0.0f);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // With right and top gravity, the x and y passed to setWindowBounds are offsets from
            // the top-right corner, so the landscape column sits at the right edge.
            window.setGravity(Gravity.RIGHT | Gravity.TOP);
            window.setWindowAnimations(R.style.multimedia_dialog_anim);
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        return d;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_streamer_chatting, container, false);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start begins with the chat hidden and the window collapsed until a ChatDialogArgs
        // event shows it.
        hideChatLayout();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        attachChatFragment();
    }
}
