/*
 * Shows one stream's chat as a scrolling list and passes the user's actions to a presenter set
 * from outside. Messages arrive as posted events: loaded messages go into the adapter, a confirmed
 * deletion marks its message, and submitted text goes to the presenter to send. The presenter's
 * start runs once both it and the view exist, whichever comes second. A touch scroll to the top
 * asks the presenter for an older page.
 */
package com.naver.plug.cafe.ui.streaming.chatting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.streaming.ChattingMessage;
import com.naver.plug.cafe.ui.comment.CommentInputFragment;
import com.naver.plug.cafe.ui.comment.TextInputPresenter;
import com.naver.plug.cafe.ui.parent.dialog.EventFragment;
import com.naver.plug.cafe.ui.streaming.StreamingFragments;
import com.naver.plug.cafe.ui.streaming.chatting.MessageDetailFragment.MessageHolder;
import com.naver.plug.cafe.ui.streaming.streamer.StreamerSettings;
import com.naver.plug.cafe.ui.streaming.streamer.StreamingChatDialog;
import com.naver.plug.cafe.ui.streaming.viewer.WatchingStreaming;
import com.naver.plug.cafe.util.SafeClickListener;

public class ChattingFragment extends EventFragment implements ChattingContract.View {

    /**
     * Package-private so ChattingItemListener can reach it; null until setPresenter runs.
     */
    ChattingContract.Presenter presenter;

    private ListView messageList;
    private ChattingAdapter adapter;
    /**
     * Created on the first showLoading and reused after that.
     */
    private CommentInputFragment loadingDialog;

    public ChattingFragment() {
    }

    public static ChattingFragment newInstance(boolean closeButton) {
        ChattingFragment fragment = new ChattingFragment();
        Bundle args = new Bundle();
        args.putBoolean("com.naver.glink.ARG_SHOW_CLOSE_BUTTON", closeButton);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = CommentInputFragment.newInstance(getActivity());
            // The text input's presenter is built with the fragment and not kept here.
            new TextInputPresenter(loadingDialog);
        }
        loadingDialog.showInput();
    }

    public void onEvent(ChattingController.MessagesLoaded event) {
        // Events that arrive before the view exists, and failed loads, are dropped. previous
        // decides whether the messages go above or below the current ones.
        if (adapter != null && event.succeeded) {
            adapter.addMessages(event.messages, event.previous);
        }
    }

    public void onEvent(MessageHolder event) {
        // Only the detail dialog creates this event, once the server confirms a deletion.
        if (adapter != null) {
            adapter.markDeleted(event.message);
        }
    }

    public void onEvent(TextInputPresenter.TextSubmitEvent event) {
        if (presenter != null) {
            presenter.sendMessage(event.text);
        }
    }

    @Override
    public void setPresenter(ChattingContract.Presenter presenter) {
        this.presenter = presenter;
        // A view restored from saved state was set up before its presenter came.
        if (getView() != null) {
            presenter.start();
        }
    }

    @Override
    public void showMessageDetail(WatchingStreaming streaming, ChattingMessage message) {
        if (getFragmentManager().findFragmentByTag("chatting-message-detail-fragment") == null) {
            MessageDetailFragment.newInstance(streaming, message).show(getFragmentManager(), "chatting-message-detail-fragment");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_streaming_chatting, container, false);
    }

    @Override
    public void onDestroy() {
        // The presenter is released with the fragment rather than its view.
        if (presenter != null) {
            presenter.release();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        messageList = (ListView) view.findViewById(R.id.streaming_chat_messages);
        adapter = new ChattingAdapter(getActivity(), false);
        adapter.setListener(ChattingItemListener.create(this));
        messageList.setAdapter(adapter);
        messageList.setEmptyView(view.findViewById(R.id.empty));
        messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Set by a finger drag and cleared after one request, so each drag at the top asks for
            // at most one page and scrolling without a drag asks for none.
            private boolean userScrolling = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    userScrolling = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Needs a drag in progress, a non-empty list and the first row visible.
                if (!userScrolling || adapter.getCount() <= 0 || firstVisibleItem != 0) {
                    return;
                }
                presenter.loadMore();
                userScrolling = false;
            }
        });

        if (getArguments().getBoolean("com.naver.glink.ARG_SHOW_CLOSE_BUTTON")) {
            View closeButton = view.findViewById(R.id.streaming_close);
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // Turns off the preview in the streamer's settings when a streamer fragment
                    // exists, then posts ChatDialogArgs(false).
                    StreamerSettings settings = StreamingFragments.getStreamerSettings(getActivity().getFragmentManager());
                    if (settings != null) {
                        settings.previewEnabled = false;
                    }
                    new StreamingChatDialog.ChatDialogArgs(false).post();
                }
            });
        }

        view.findViewById(R.id.streaming_write_chat_message).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (presenter != null) {
                    presenter.writeMessage();
                }
            }
        });

        // Covers the case where the presenter was set before the view; setPresenter covers the
        // other order.
        if (presenter != null) {
            presenter.start();
        }
    }

}
