/*
 * Drives the viewer screen. It holds the WatchingStreaming being watched and tells the view what
 * to show through the ViewerPresenter interface. onStart records the start time and loads the
 * streaming: the header is shown, a quality is chosen to play, and for videos the like status is
 * fetched. schedulePolling fetches the status repeatedly through a RepeatTimer. A polled end,
 * encoding, deletion or block state clears the selected quality and shows an error, and a polled
 * title change updates the header. Menu, like, share, report and delete actions call the server
 * and then update or close the view.
 */
package com.naver.plug.cafe.ui.streaming.viewer;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.RecordNotifier;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.analytics.ApiCache;
import com.naver.plug.cafe.api.analytics.CafeApi;
import com.naver.plug.cafe.api.analytics.LikeApi;
import com.naver.plug.cafe.api.ConnectionModels.LikeActionResponse;
import com.naver.plug.cafe.api.ConnectionModels.LikeStatusResponse;
import com.naver.plug.cafe.api.streaming.StreamingApi;
import com.naver.plug.cafe.api.streaming.StreamingPollingResponse;
import com.naver.plug.cafe.api.streaming.StreamingRequestBuilder;
import com.naver.plug.cafe.api.streaming.StreamingResponse;
import com.naver.plug.cafe.api.streaming.StreamingStatus;
import com.naver.plug.cafe.util.RepeatTimer;
import com.naver.plug.cafe.util.ShareUtil;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

import java.util.concurrent.TimeUnit;

public class StreamingViewerPresenter implements StreamingContract.ViewerView {

    private final Context context;
    private final RepeatTimer poller;
    private final StreamingContract.ViewerPresenter view;
    /**
     * This changes during viewing: setStreaming replaces it, setQuality and showErrorAndStop
     * change its selected quality, and polling can overwrite its title.
     */
    private WatchingStreaming streaming;
    /**
     * Set in onStart in epoch milliseconds. reportWatchTime measures from it, so it stays 0 if
     * onStart never ran.
     */
    private long startTime;

    StreamingViewerPresenter(Context context, StreamingContract.ViewerPresenter view,
                             WatchingStreaming streaming) {
        this.context = context;
        this.view = view;
        this.streaming = streaming;
        // The view registers this presenter before the poller exists. The fragment's setPresenter
        // only stores the reference, so the poller is not needed yet.
        view.setPresenter(this);
        poller = new RepeatTimer();
    }

    private void showErrorAndStop(int resId, int icon) {
        // The selected quality is cleared, so the more menu leaves out its quality item. The
        // view's showError stops playback.
        streaming.setSelectedQuality(null);
        view.showError(GlinkSdk.getString(resId), icon);
    }

    private void handlePollingResponse(StreamingPollingResponse response) {
        if (response.streamingStatus != null) {
            StreamingStatus status = response.streamingStatus.status();
            // Statuses without a case here leave playback as it is. The title check below runs
            // whatever the status.
            switch (status) {
                case STOP:
                    showErrorAndStop(R.string.live_end_message, R.drawable.cf_icon_error_live);
                    break;
                case ENCODING:
                    showErrorAndStop(R.string.live_video_encoding_message, R.drawable.cf_icon_error_live);
                    break;
                case VIDEO:
                    // A live stream became a video, or a video finished encoding.
                    if (streaming.isStreaming() || (streaming.isVideo() && !streaming.encoded)) {
                        // Polling stops before the view hides its controls, so the change is
                        // handled only once.
                        stopPolling();
                        view.start();
                    }
                    break;
                case DELETED_VIDEO:
                    showErrorAndStop(R.string.video_already_delete_error, R.drawable.cf_icon_error_livedelete);
                    break;
                case BLOCK_STREAMING:
                    showErrorAndStop(R.string.streaming_block_error, R.drawable.icon_default_info_l);
                    break;
            }
        }
        // The title changes only when the polled title is non-empty and different. An empty or
        // null title keeps the current one.
        boolean hasTitle = !TextUtils.isEmpty(response.title);
        boolean titleChanged = !TextUtils.equals(response.title, streaming.title);
        if (hasTitle && titleChanged) {
            streaming.title = response.title;
            view.showTitle(response.title);
        }
    }

    private void pollStatus(boolean wantStart) {
        StreamingRequestBuilder builder = StreamingRequestBuilder.create();
        builder.clearTitle();
        // Only live streams send player stats: the wantStart flag, the live id, a fixed "KR", the
        // quality id and the cached user id, or null when no user is cached. Videos poll with the
        // title cleared only.
        if (streaming.isStreaming()) {
            String quality = streaming.getQuality().qualityId;
            // The watching user, not the streamer.
            CafeApi.UserInfo user = ApiCache.userRequest.getCachedResponse();
            builder.setPlayerStat(wantStart, streaming.liveId, "KR",
                    quality, user != null ? user.userId : null);
        }
        StreamingApi.pollStreaming(streaming.streamingId, builder.toJson()).execute(context, new RequestListener() {
            public void handlePollingResponse(StreamingPollingResponse resp) {
                // Inside this listener the bare name would call this inner method and recurse, so
                // the outer class is named to reach the presenter's handler.
                StreamingViewerPresenter.this.handlePollingResponse(resp);
            }

            @Override
            public void onSuccess(Response response) {
                handlePollingResponse((StreamingPollingResponse) response);
            }
        });
    }

    private void loadStreaming() {
        // The header is shown before playback starts, which also wires the buttons and schedules
        // the overlay hide.
        view.showStreaming2(streaming);
        switch (streaming.type) {
            case STREAMING:
                setQuality(streaming.getQuality(), false);
                break;
            case VIDEO:
                if (streaming.encoded) {
                    setQuality(streaming.getQuality(), false);
                } else {
                    // An unencoded video shows the encoding message instead of playing. The like
                    // status is still fetched below in either case.
                    showErrorAndStop(R.string.live_video_encoding_message, R.drawable.cf_icon_error_live);
                }
                LikeApi.getLikeStatus(streaming.streamingId).execute(context, new RequestListener() {
                    public void handleLikeStatus(LikeStatusResponse result) {
                        view.setLikeState(result.getCount(), result.isReacted());
                    }

                    @Override
                    public void onSuccess(Response response) {
                        handleLikeStatus((LikeStatusResponse) response);
                    }
                });
                break;
        }
    }

    @Override
    public void onStart() {
        startTime = System.currentTimeMillis();
        loadStreaming();
    }

    @Override
    public void setQuality(StreamingResponse.Quality qualityToken, boolean seekToSaved) {
        // A null quality is ignored, so the selection stays as it was and nothing plays.
        if (qualityToken != null) {
            streaming.setSelectedQuality(qualityToken);
            view.playVideo(qualityToken, seekToSaved);
        }
    }

    public void setStreaming(WatchingStreaming streaming) {
        // This reloads the new streaming but keeps startTime, so watch time still counts from the
        // first onStart.
        this.streaming = streaming;
        loadStreaming();
    }

    @Override
    public WatchingStreaming.StreamingType getStreamType() {
        return streaming.type;
    }

    @Override
    public void reportWatchTime() {
        // The elapsed time is truncated to whole seconds, so 95400 ms reports 95.
        RecordNotifier.notifyWatchTime((int) ((System.currentTimeMillis() - startTime) / 1000L));
    }

    @Override
    public void schedulePolling() {
        // Any earlier timer is cancelled first, so a new call replaces it and never adds a second
        // one.
        stopPolling();
        poller.schedule(TimeUnit.SECONDS.toMillis(30), new Runnable() {
            // Reset with each schedulePolling call, so only the first poll after each resume sends
            // wantStart true.
            private boolean isFirstPoll = true;

            @Override
            public void run() {
                StreamingViewerPresenter.this.pollStatus(isFirstPoll);
                isFirstPoll = false;
            }
        });
    }

    @Override
    public void stopPolling() {
        poller.cancel();
    }

    @Override
    public void showMoreMenu() {
        view.showStreaming(streaming);
    }

    @Override
    public void showQualityMenu() {
        view.showVideo(streaming);
    }

    @Override
    public void deleteStreaming() {
        // Shows progress while deleting. On success it posts a StreamingDeletedEvent with the id,
        // shows a toast and closes the viewer.
        StreamingApi.deleteStreamingVideo(streaming.streamingId).showProgress(true).execute(context, new RequestListener() {
            public void handleDeleteResponse(Responses.StreamControlResponse res) {
                EventBus.post(new StreamingDeletedEvent(streaming.streamingId));
                Toast.makeText(context, R.string.delete_message, Toast.LENGTH_LONG).show();
                StreamingViewerPresenter.this.view.closeViewer();
            }

            @Override
            public void onSuccess(Response response) {
                handleDeleteResponse((Responses.StreamControlResponse) response);
            }
        });
    }

    @Override
    public void showReport() {
        view.showReport(streaming.getReport());
    }

    @Override
    public void likeStreaming() {
        StreamingResponse.Authority like = this.streaming.authority.like;
        // When liking is not allowed, the server's error message is shown instead of a request.
        // When it is allowed, the toggle's returned count and state go straight to the view.
        if (!like.able) {
            Toast.makeText(this.context, like.errorMessage, Toast.LENGTH_LONG).show();
        } else {
            LikeApi.toggleLike(this.context, this.streaming.streamingId,
                    new RequestListener() {
                        public void handleLikeAction(LikeActionResponse result) {
                            view.setLikeState(result.count, result.isReacted);
                        }

                        @Override
                        public void onSuccess(Response response) {
                            this.handleLikeAction((LikeActionResponse) response);
                        }
                    });
        }
    }

    @Override
    public void shareStreaming() {
        ShareUtil.share(this.context, GlinkSdk.getString(R.string.share_url),
                streaming.linkUrl);
    }

    /**
     * Posted on the EventBus once the server confirms a deletion, carrying the deleted streaming's
     * id.
     */
    public static class StreamingDeletedEvent {

        public final String streamId;

        StreamingDeletedEvent(String streamId) {
            this.streamId = streamId;
        }
    }
}
