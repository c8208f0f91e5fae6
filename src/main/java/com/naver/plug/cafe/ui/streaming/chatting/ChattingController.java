/*
 * Keeps one stream's chat in step over three shared Kaleido channels and the messages API, turning
 * every change into an event posted to EventBus on the main thread. connect attaches a chat
 * variable and two counters, one for reactions and one for viewers, once the client is ready;
 * disconnect detaches them. Live messages reach the list through the chat variable, and older
 * pages come through loadPreviousMessages, which pages backwards by timestamp. trackViewerCount
 * splits the two roles: with it set the controller writes the viewer count and ignores chat;
 * without it the controller counts itself as a viewer and posts chat.
 */
package com.naver.plug.cafe.ui.streaming.chatting;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.kaleido.KaleidoClient;
import com.naver.kaleido.KaleidoIntCnt;
import com.naver.kaleido.KaleidoVariable;
import com.naver.plug.cafe.api.analytics.ApiCache;
import com.naver.plug.cafe.api.analytics.CafeApi;
import com.naver.plug.cafe.api.streaming.ChattingMessage;
import com.naver.plug.cafe.api.streaming.StreamingMessageApi;
import com.naver.plug.cafe.api.streaming.StreamingMessageApi.ChattingMessagesResponse;
import com.naver.plug.cafe.api.streaming.StreamingMessageApi.ChattingMessagesResponse.MessagesMetaData;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.cafe.util.kaleido.CounterHandler;
import com.naver.plug.cafe.util.kaleido.KaleidoHelper;
import com.naver.plug.cafe.util.kaleido.VariableHandler;
import com.naver.plug.cafe.login.LoginManager;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class ChattingController {
    /**
     * Shared by every instance, so events reach subscribers on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    public final String streamId;
    private final boolean trackViewerCount;
    /**
     * Holds the latest page's metadata: its timestamp starts the next page and its last flag ends
     * paging.
     */
    private ChattingMessagesResponse lastResponse;
    /**
     * Non-null while a page request is out, which keeps a second request from starting.
     */
    private Request<ChattingMessagesResponse> pendingRequest = null;
    private CounterHandler viewerChannel;
    private CounterHandler reactionChannel;
    private VariableHandler<ChattingMessage> chatChannel;
    private KaleidoHelper.ConnectCallback connection;

    public ChattingController(Context context, String streamId, boolean trackViewerCount) {
        this.context = context;
        this.streamId = streamId;
        this.trackViewerCount = trackViewerCount;
    }

    private VariableHandler<ChattingMessage> createChatChannel(KaleidoClient client) {
        return new VariableHandler<ChattingMessage>(client, channelName("streamingChat"), ChattingMessage.class) {
            @Override
            public void onChanged(KaleidoVariable<ChattingMessage> variable) {
                // The streamer's session controller only keeps the counts; the chat list's own
                // controller posts the messages, so each one is shown once.
                ChattingMessage message = variable.get();
                if (trackViewerCount || message == null) {
                    return;
                }
                // own is set on a copy, so the object the variable returned is not changed. A
                // message counts as own only when its userId matches the cached signed-in user's.
                ChattingMessage received = message.copy();
                received.own = received.userId != null && received.userId.equals(currentUserId());
                // previous is false, so the list adds it at the bottom.
                postEvent(new MessagesLoaded(true, false, false, streamId, Collections.singletonList(received)));
            }
        };
    }

    private String channelName(String name) {
        // Channels are scoped by mode and stream. For example, glink mode, chat and stream 42 give
        // glink:streamingChat:42, and the same stream in plug mode uses a separate name.
        return (GlinkSdk.isGlinkMode() ? "glink:" : "plug:") + name + ":" + streamId;
    }

    private void postEvent(final Object event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.post(event);
            }
        });
    }

    private void publishMessages(boolean success, boolean initial, List<ChattingMessage> messages) {
        postEvent(new MessagesLoaded(success, initial, true, streamId, messages));
    }

    private static String currentUserId() {
        // Read from the cached user response. When nothing is cached this is null, so every
        // incoming message is marked not own and sent messages carry no userId.
        CafeApi.UserInfo user = ApiCache.userRequest.getCachedResponse();
        return user != null ? user.userId : null;
    }

    /**
     * Shares a text message on the chat channel as the signed-in user. Every attached client,
     * this one included, then shows it.
     */
    public void sendMessage(String text) {
        if (chatChannel == null) {
            return;
        }
        ChattingMessage message = ChattingMessage.text(text);
        // A fresh random id per message; the detail screen later deletes a message by this id.
        message.streamingMessageId = UUID.randomUUID().toString();
        message.userId = currentUserId();
        message.nickName = LoginManager.getUserName();
        chatChannel.set(message);
    }

    private CounterHandler createReactionChannel(KaleidoClient client) {
        return new CounterHandler(client, channelName("streamingReactionLike")) {
            @Override
            public void onChanged(KaleidoIntCnt counter) {
                // A change seen on the channel is reported with fromUser false;
                // notifyReactionCount marks the local tap with fromUser true.
                postEvent(new ReactionState(streamId, counter.get(), true, false));
            }
        };
    }

    private CounterHandler createViewerChannel(KaleidoClient client) {
        return new CounterHandler(client, channelName("streamingViewerCount")) {
            @Override
            public void onChanged(KaleidoIntCnt counter) {
                postEvent(new ViewerCountChanged(streamId, counter.get()));
            }
        };
    }

    /**
     * The context must be an Activity or the cast fails. The channels stay null until onConnected
     * runs, so every method that uses them checks for null first. A client made anew after a
     * sign-in or a logout runs onConnected again, which attaches the channels to it.
     */
    public void connect() {
        connection = new KaleidoHelper.ConnectCallback() {
            @Override
            public void onConnected(KaleidoClient client) {
                chatChannel = createChatChannel(client);
                chatChannel.attach();

                reactionChannel = createReactionChannel(client);
                reactionChannel.attach();

                viewerChannel = createViewerChannel(client);
                viewerChannel.attach();
                // A viewer counts itself in; disconnect counts it out again.
                if (!trackViewerCount) {
                    viewerChannel.incrementOne();
                }
            }
        };
        KaleidoHelper.connect((Activity) context, connection);
    }

    public void updateViewerCount(int count) {
        // Only the counting controller writes the count, by adding the difference to the shared
        // counter. With 5 stored and 8 passed, delta 3 brings it to 8; with 5 stored and 2 passed,
        // delta is -3. Equal values post nothing, and before the channel connects the call is
        // dropped.
        if (trackViewerCount && viewerChannel != null) {
            int delta = count - viewerChannel.get();
            if (delta != 0) {
                viewerChannel.increment(delta);
                postEvent(new ViewerCountChanged(streamId, count));
            }
        }
    }

    void loadPreviousMessages(Context context) {
        MessagesMetaData metaData = lastResponse != null ? lastResponse.metaData : null;
        // Stops while a request is out or once the last page has arrived. The first call has no
        // metadata, so it sends a null timestamp and gets the newest page.
        if (pendingRequest != null || (metaData != null && metaData.last)) {
            return;
        }
        String timestamp = metaData != null ? metaData.lastTimeStamp : null;
        pendingRequest = StreamingMessageApi.getMessages(streamId, timestamp);
        pendingRequest.execute(context, new RequestListener<ChattingMessagesResponse>() {
            @Override
            public void onSuccess(ChattingMessagesResponse response) {
                handleSuccess(response);
            }

            @Override
            public void onFinally(ChattingMessagesResponse response, PlugError error) {
                handleFinished(response, error);
            }

            public void handleSuccess(ChattingMessagesResponse response) {
                // A response without metadata is taken as the last page, so no further request is
                // sent.
                if (response.metaData == null) {
                    response.metaData = new MessagesMetaData();
                    response.metaData.last = true;
                }

                // initial is true only for the first page this controller receives.
                boolean initial = lastResponse == null;
                lastResponse = response;
                // Reversed in place so the page is oldest first, as MessagesLoaded states.
                Collections.reverse(response.messages);
                publishMessages(true, initial, response.messages);
            }

            public void handleFinished(ChattingMessagesResponse response, PlugError error) {
                // Runs after success or failure, so a failed page can be requested again; a
                // failure publishes nothing.
                pendingRequest = null;
            }
        });
    }

    public void disconnect() {
        if (chatChannel != null) {
            chatChannel.detach();
        }
        if (reactionChannel != null) {
            reactionChannel.detach();
        }
        if (viewerChannel != null) {
            // A viewer takes back the one it added in connect; a counting controller leaves the
            // count as it set it.
            if (!trackViewerCount) {
                viewerChannel.decrement();
            }
            viewerChannel.detach();
        }
        // Removing the callback keeps a later client from attaching channels for this controller
        // again.
        KaleidoHelper.removeCallback(connection);
        KaleidoHelper.sync();
    }

    public void notifyReactionCount() {
        if (reactionChannel != null) {
            // incrementOne returns the counter's new value, which the event carries at once.
            int count = reactionChannel.incrementOne();
            postEvent(new ReactionState(streamId, count, true, true));
        }
    }

    /**
     * fromUser tells a local tap apart from a change seen on the channel.
     */
    public static class ReactionState {
        public final String streamId;
        public final int count;
        public final boolean reacted;
        public final boolean fromUser;

        ReactionState(String streamId, int count, boolean reacted, boolean fromUser) {
            this.streamId = streamId;
            this.count = count;
            this.reacted = reacted;
            this.fromUser = fromUser;
        }
    }

    /**
     * Posted when the viewer counter changes and when the counting controller sets a new count.
     */
    public static class ViewerCountChanged {
        public final String streamId;
        public final int count;

        ViewerCountChanged(String streamId, int count) {
            this.streamId = streamId;
            this.count = count;
        }
    }

    /**
     * previous: a page of older messages (shown above), else messages just sent (shown below).
     * Either way they come oldest first.
     */
    public static class MessagesLoaded {
        public final boolean succeeded;
        final boolean initial;
        public final boolean previous;
        public final String streamId;
        public final List<ChattingMessage> messages;

        MessagesLoaded(boolean succeeded, boolean initial, boolean previous, String streamId, List<ChattingMessage> messages) {
            this.succeeded = succeeded;
            this.initial = initial;
            this.previous = previous;
            this.streamId = streamId;
            this.messages = messages;
        }
    }
}
