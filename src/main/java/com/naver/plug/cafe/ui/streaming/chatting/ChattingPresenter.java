/*
 * Presenter for the live chat: it owns the ChattingController that connects to the stream's chat,
 * loads earlier messages and sends text and reactions, and it checks the member's chat and like
 * authority from a WatchingStreaming snapshot before acting. The snapshot is either passed in or
 * fetched on first need and then cached. start must run before loadMore or onLikeClick, because
 * those use the controller without checking it, and release disconnects it.
 */
package com.naver.plug.cafe.ui.streaming.chatting;

import android.content.Context;
import android.widget.Toast;

import com.naver.plug.cafe.api.streaming.ChattingMessage;
import com.naver.plug.cafe.api.streaming.StreamingApi;
import com.naver.plug.cafe.api.streaming.StreamingResponse;
import com.naver.plug.cafe.ui.streaming.viewer.WatchingStreaming;

public class ChattingPresenter implements ChattingContract.Presenter {
    private final Context context;
    private final ChattingContract.View view;
    /**
     * Cached snapshot whose authority fields decide whether chatting and liking are allowed; it is
     * null until passed in or fetched.
     */
    private WatchingStreaming streaming;
    private final String streamId;
    private ChattingController poller;

    public ChattingPresenter(Context context,
                             ChattingContract.View view,
                             WatchingStreaming streaming) {
        this(context, view, streaming.streamingId, streaming);
    }

    public ChattingPresenter(Context context, ChattingContract.View view, String streamId) {
        this(context, view, streamId, null);
    }

    private ChattingPresenter(Context context,
                             ChattingContract.View view,
                             String streamId,
                             WatchingStreaming streaming) {
        this.context = context;
        this.view = view;
        this.streamId = streamId;
        this.streaming = streaming;
        view.setPresenter(this);
    }

    /**
     * Uses the cached snapshot at once, otherwise fetches it, caches it and then calls back; every
     * call made while it is still null starts its own fetch.
     */
    private void withStreaming(final StreamingApi.Callback callback) {
        if (streaming != null) {
            callback.onStreamingLoaded(streaming);
        } else {
            StreamingApi.watchStreaming(context, WatchingStreaming.StreamingType.STREAMING, streamId, new StreamingApi.Callback() {
                @Override
                public void onStreamingLoaded(WatchingStreaming streaming) {
                    ChattingPresenter.this.streaming = streaming;
                    callback.onStreamingLoaded(ChattingPresenter.this.streaming);
                }
            });
        }
    }

    /**
     * A snapshot read again (after a sign-in or a logout) brings what the member may do now.
     */
    public void setStreaming(WatchingStreaming streaming) {
        this.streaming = streaming;
    }

    @Override
    public void start() {
        // The controller is created and connected only once per start/release cycle; later calls
        // only load more history.
        if (poller == null) {
            poller = new ChattingController(context, streamId, false);
            poller.connect();
        }
        loadMore();
    }

    @Override
    public void openMessage(final ChattingMessage message) {
        withStreaming(new StreamingApi.Callback() {
            @Override
            public void onStreamingLoaded(WatchingStreaming streaming) {
                // Only non-deleted text messages open a detail view; reactions and other types are
                // ignored.
                if (message.deleted || message.getType() != ChattingMessage.MessageType.TEXT) {
                    return;
                }
                view.showMessageDetail(streaming, message);
            }
        });

    }

    @Override
    public void release() {
        if (poller != null) {
            poller.disconnect();
            // Cleared so that a later start creates and connects a new controller.
            poller = null;
        }
    }

    @Override
    public void writeMessage() {
        withStreaming(new StreamingApi.Callback() {
            @Override
            public void onStreamingLoaded(WatchingStreaming streaming) {
                StreamingResponse.Authority chat = streaming.authority.chat;
                // When chatting is not allowed, the authority's errorMessage is shown instead of
                // calling showLoading.
                if (!chat.able) {
                    Toast.makeText(context, chat.errorMessage, Toast.LENGTH_LONG).show();
                    return;
                }

                view.showLoading();
            }
        });
    }

    @Override
    public void loadMore() {
        poller.loadPreviousMessages(context);
    }

    @Override
    public void sendMessage(String text) {
        // Text sent before start or after release is dropped.
        if (poller != null) {
            poller.sendMessage(text);
        }
    }

    public void onLikeClick() {
        withStreaming(new StreamingApi.Callback() {
            @Override
            public void onStreamingLoaded(WatchingStreaming streaming) {
                StreamingResponse.Authority like = streaming.authority.like;
                if (like.able) {
                    poller.notifyReactionCount();
                } else {
                    Toast.makeText(context, like.errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        });

    }
}
