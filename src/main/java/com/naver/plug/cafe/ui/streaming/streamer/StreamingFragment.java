/*
 * Runs a live broadcast from the device screen. createStream fetches a stream key, asks the
 * headless ScreenCaptureFragment for capture permission, and on grant creates the streaming on the
 * server. startStreaming then connects a chat session, starts polling, and the settings, self
 * camera, widget and chat fragments are updated. One RepeatTimer carries two tasks: a one-second
 * elapsed-time tick posted as ElapsedEvent, and a ten-second status poll whose result
 * handlePolling turns into stopping, closing or viewer-count updates. onPause and onResume suspend
 * and resume both publishing and polling while streaming, and a restore from saved state closes
 * all streaming fragments instead of setting up.
 */
package com.naver.plug.cafe.ui.streaming.streamer;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.naver.glink.android.sdk.Glink;
import com.naver.plug.cafe.alarm.LiveAlarmMessage;
import com.naver.plug.cafe.alarm.LiveAlarms;
import com.naver.plug.cafe.api.streaming.StreamingApi;
import com.naver.plug.cafe.api.streaming.StreamingCreateResponse;
import com.naver.plug.cafe.api.streaming.StreamingKeyResponse;
import com.naver.plug.cafe.api.streaming.StreamingPollingResponse;
import com.naver.plug.cafe.api.streaming.StreamingRequestBuilder;
import com.naver.plug.cafe.ui.AlertDialogFragment;
import com.naver.plug.cafe.ui.overlay.SdkBridge;
import com.naver.plug.cafe.ui.parent.dialog.EventFragment;
import com.naver.plug.cafe.ui.streaming.StreamingFragments;
import com.naver.plug.cafe.ui.streaming.chatting.ChattingController;
import com.naver.plug.cafe.ui.streaming.publish.ScreenCaptureFragment;
import com.naver.plug.cafe.ui.streaming.publish.publisher.PublisherConfigure;
import com.naver.plug.cafe.ui.widget.progress.ProgressIndicator;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.util.RepeatTimer;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

import java.util.concurrent.TimeUnit;

@TargetApi(21)
public class StreamingFragment extends EventFragment {

    /**
     * Tags log lines with the class's simple name.
     */
    private static final Logger log = Logger.create(StreamingFragment.class.getSimpleName());

    public static StreamingFragment newInstance() {
        return new StreamingFragment();
    }

    /**
     * Carries the elapsed broadcast time, already formatted by StreamerSettings, and is posted on
     * the EventBus once per tick.
     */
    static class ElapsedEvent {

        final String elapsedText;

        ElapsedEvent(String elapsedText) {
            this.elapsedText = elapsedText;
        }
    }

    /**
     * Stays null until startStreaming runs; isStreamingActive checks it before lifecycle code
     * touches the publisher or the timers.
     */
    private StreamerSettings streamerSettings;
    private ChattingController streamingSession;

    /**
     * The scheduler and publisherFragment are created only in onCreate without saved state; on a
     * restore they are never assigned.
     */
    private RepeatTimer scheduler;
    private ScreenCaptureFragment publisherFragment;

    /**
     * One instance per createStream call walks the chain requestStreamKey, key received,
     * startPublish, onGranted or onDenied, streaming created, onPublishStarted. It holds a single
     * progress indicator across those steps, which every end of the chain dismisses.
     */
    private class PublishListener implements ScreenCaptureFragment.ProjectionCallback {

        private final StreamerSettings settings;
        private final ProgressIndicator progress;

        PublishListener(StreamerSettings settings) {
            this.progress = new ProgressIndicator();
            this.settings = settings;
        }

        /**
         * Every failure path closes all streaming fragments and reopens the widget. A toast
         * appears only for a real error, because a denied capture passes null.
         */
        private void showPublishError(PlugError errMsg) {
            StreamingFragments.closeAll(getFragmentManager());

            Glink.startWidget(getActivity());
            if (errMsg != null) {
                Toast.makeText(getActivity(), errMsg.errorMessage, Toast.LENGTH_LONG).show();
            }
            progress.dismiss();
        }

        /**
         * Streaming state, chat connection and polling are started before the widget and chat
         * fragments are shown, and those fragments use the streaming id applied from the stream
         * key.
         */
        private void onPublishStarted() {
            startStreaming(settings);

            StreamingFragments.dismissSettings(getFragmentManager());
            if (settings.videoEnabled) {
                StreamingFragments.showSelfCamera(getFragmentManager());
            }

            StreamingFragments.showStreamerWidget(getFragmentManager(), settings.streamingId);
            StreamingFragments.showChatting(getFragmentManager(), settings.streamingId);

            progress.dismiss();
        }

        @Override
        public void onGranted() {
            final Request request = StreamingApi.createStreaming(settings);
            request.execute(getActivity(), new RequestListener() {
                // liveId and linkUrl are stored before onPublishStarted because the status poll
                // sends liveId in its body. The live alarm is then updated with the nickname, the
                // title and the current time in milliseconds as text.
                public void onCreated(final StreamingCreateResponse response) {
                    settings.liveId = response.liveId;
                    settings.linkUrl = response.linkUrl;

                    onPublishStarted();

                    LiveAlarmMessage message = new LiveAlarmMessage(response.nickName, settings.title, true, String.valueOf(System.currentTimeMillis()));
                    LiveAlarms.updateAlarm(message);
                }

                @Override
                public void onFailure(PlugError e) {
                    showPublishError(e);
                }

                @Override
                public void onSuccess(Response response) {
                    onCreated((StreamingCreateResponse) response);
                }
            });
        }

        @Override
        public void onDenied() {
            showPublishError(null);
        }

        void requestStreamKey() {
            SdkBridge.postCollapse(false);
            if (!GlinkSdk.isRecordSupported()) {
                progress.show(getActivity());
            }

            Request request = StreamingApi.getStreamingKey();
            request.execute(getActivity(), new RequestListener() {
                public void onKeyReceived(StreamingKeyResponse response) {
                    settings.applyStreamingKey(response);

                    // Passing this same listener as the callback routes the capture grant or
                    // denial back into the chain holding these settings.
                    startPublish(new PublisherConfigure(settings), PublishListener.this);
                }

                @Override
                public void onFailure(PlugError e) {
                    showPublishError(e);
                }

                @Override
                public void onSuccess(Response response) {
                    onKeyReceived((StreamingKeyResponse) response);
                }
            });
        }
    }

    /**
     * Delegates to the headless capture fragment, so it depends on onCreate having created it.
     */
    public void startPublish(PublisherConfigure settings, ScreenCaptureFragment.ProjectionCallback callback) {
        publisherFragment.requestCapture(settings, callback);
    }

    public void startStreaming(StreamerSettings settings) {
        log.log("startedStreaming");

        // The settings must be stored and marked as streaming before startPolling, because both
        // timer tasks read streamerSettings.
        streamerSettings = settings;
        streamerSettings.setStreaming(true);

        streamingSession = new ChattingController(getActivity(), streamerSettings.streamingId, true);
        streamingSession.connect();

        startPolling();

        // Touching outside the SDK dialog cancels it only while streaming; stopStreaming turns
        // this back off.
        if(SdkBridge.getSdkFragment() != null && SdkBridge.getSdkFragment().getPlugDialog() != null){
            SdkBridge.getSdkFragment().getPlugDialog().setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Calls the publisher's stop unconditionally, while the settings flag and chat session are
     * handled only if present. The session is cleared to null, which also stops handlePolling from
     * updating the viewer count afterwards.
     */
    void stopStreaming() {
        log.log("stopStreaming");

        publisherFragment.stopStreaming();
        if (streamerSettings != null) {
            streamerSettings.setStreaming(false);
        }

        if (streamingSession != null) {
            streamingSession.disconnect();
            streamingSession = null;
        }

        stopPolling();

        if(SdkBridge.getSdkFragment() != null && SdkBridge.getSdkFragment().getPlugDialog() != null){
            SdkBridge.getSdkFragment().getPlugDialog().setCanceledOnTouchOutside(false);
        }

    }

    void createStream(StreamerSettings config) {
        new PublishListener(config).requestStreamKey();
    }

    public StreamerSettings getStreamerSettings() {
        return streamerSettings;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After a restore the streaming screens are closed and setup is skipped, so no scheduler
        // or publisher is created.
        if (savedInstanceState != null) {
            StreamingFragments.closeAll(getFragmentManager());
            return;
        }

        scheduler = new RepeatTimer();

        publisherFragment = ScreenCaptureFragment.newInstance();
        // The capture fragment is added by tag without a container, as a headless child.
        getChildFragmentManager().beginTransaction()
                .add(publisherFragment, "publish-fragment")
                .commit();
    }

    @Override
    public void onPause() {
        // Cancelling the timers while paused also stops elapsed time from counting, because
        // onResume's startPolling creates a fresh tick whose start time is the resume moment.
        if (isStreamingActive()) {
            stopPolling();
            publisherFragment.pauseStreaming();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isStreamingActive()) {
            publisherFragment.resumeStreaming();
            startPolling();
        }
    }

    private void handlePolling(StreamingPollingResponse response) {
        StreamingPollingResponse.StreamingStat stat = response.streamingStatus;

        if (stat != null) {
            // STOP and PUBLISH_DROPPED show a toast, stop, close all screens and may offer the
            // upload screen. The block and failure statuses instead show a message dialog and stop
            // at once, closing the screens only when that dialog is dismissed. Any other status
            // falls through with no action.
            switch (stat.status()) {
                case STOP:
                case PUBLISH_DROPPED:
                    Toast.makeText(getActivity(), stat.message, Toast.LENGTH_LONG).show();
                    stopStreaming();
                    StreamingFragments.closeAll(getFragmentManager());

                    // offer the upload screen once the allowed publish time has been used up
                    if (streamerSettings.isPublishTimeReached()) {
                        StreamingFragments.showUploadFragment(getActivity(), streamerSettings);
                    }
                    break;
                case VOD_GENERATE_FAILED:
                case BLOCK_STREAMING:
                case BLOCK_VIDEO:
                case INVALID_KEY_FRAME_INTERVAL:
                    ((AlertDialogFragment.MessageDialogBuilder) AlertDialogFragment.newMessageBuilder(getActivity(), stat.message)
                            .setListener(new AlertDialogFragment.DialogListener() {
                                @Override
                                public void notifyDismissed(DialogInterface dialog) {
                                    StreamingFragments.closeAll(getFragmentManager());
                                }
                            }))
                            .show();
                    stopStreaming();
                    break;
            }
        }

        // After a stop in the same response the session is null, so the count is skipped.
        final StreamingPollingResponse.Count count = response.count;
        if (count != null && streamingSession != null) {
            streamingSession.updateViewerCount(count.cv);
        }
    }

    private boolean isStreamingActive() {
        return streamerSettings != null && streamerSettings.getStreaming();
    }

    private void startPolling() {
        // Cancelling first means a repeated start, such as onResume after startStreaming, begins
        // from a cancelled scheduler.
        stopPolling();

        // Each tick adds the real time since the previous tick rather than a fixed 1000 ms, so
        // timer delays do not skew the total. For example, a tick arriving 1030 ms after the last
        // one adds 1030.
        scheduler.schedule(TimeUnit.SECONDS.toMillis(1), new Runnable() {

            long lastTime = System.currentTimeMillis();

            private long elapsed() {
                long elapsed = System.currentTimeMillis() - lastTime;
                lastTime = System.currentTimeMillis();

                return elapsed;
            }

            @Override
            public void run() {
                streamerSettings.addElapsed(elapsed());
                EventBus.post(new ElapsedEvent(streamerSettings.formatElapsed()));
            }
        });

        // Every ten seconds the server is polled for this streaming id with a JSON body holding
        // the liveId, and the response goes to handlePolling.
        scheduler.schedule(TimeUnit.SECONDS.toMillis(10), new Runnable() {

            @Override
            public void run() {
                final String body = StreamingRequestBuilder.create()
                        .setLiveId(streamerSettings.liveId)
                        .toJson();

                Request request = StreamingApi.pollStreaming(streamerSettings.streamingId, body);
                request.execute(getActivity(), new RequestListener() {
                    public void onPolled(StreamingPollingResponse response) {
                        handlePolling(response);
                    }

                    @Override
                    public void onSuccess(Response response) {
                        onPolled((StreamingPollingResponse) response);
                    }
                });
            }
        });
    }

    private void stopPolling() {
        scheduler.cancel();
    }
}
