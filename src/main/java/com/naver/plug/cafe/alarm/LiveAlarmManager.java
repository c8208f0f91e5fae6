/*
 * Keeps one shared alarm variable in sync through a KaleidoClient. A streamer's pending message is
 * written into the variable, and the variable's current value is read back and posted on the
 * EventBus for listeners. start attaches the subscription, registers with the EventBus and
 * schedules two timers. stop(false) only cancels the timers, while stop(true) also detaches and
 * unregisters, so start can run again. The singleton's pushSubscription, pendingMessage and timer
 * are shared by every call, and most methods do nothing while pushSubscription is null.
 */
package com.naver.plug.cafe.alarm;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.kaleido.KaleidoClient;
import com.naver.kaleido.KaleidoVariable;
import com.naver.plug.cafe.ui.streaming.StreamingFragments;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.cafe.util.RepeatTimer;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.cafe.util.kaleido.VariableHandler;

import java.util.concurrent.TimeUnit;

class LiveAlarmManager {
    private static final Logger log = Logger.getLogger(LiveAlarmManager.class.getSimpleName());
    static int expiryMs = 60_000;

    /**
     * Created when the class loads; getInstance hands this one object to every caller.
     */
    private static LiveAlarmManager instance = new LiveAlarmManager();
    /**
     * A null value means detached; dispatch, refresh, timer start and getLatestAlarm all check it
     * first.
     */
    private VariableHandler<LiveAlarmMessage> pushSubscription;

    /**
     * The last message given to updatePendingAlarm, written again on each 30-second tick while a
     * streamer screen exists.
     */
    private LiveAlarmMessage pendingMessage;
    private RepeatTimer timer;

    private LiveAlarmManager() {
    }

    public static LiveAlarmManager getInstance() {
        if (instance == null) {
            instance = new LiveAlarmManager();
        }
        return instance;
    }

    /**
     * Scopes the key by SDK mode and cafe id; in glink mode with cafe id 123, base "streamingPush"
     * gives "glink:streamingPush:123".
     */
    private String getPushKey(String base) {
        return (GlinkSdk.isGlinkMode() ? "glink" : "plug")
                + ":" + base
                + ":" + (GlinkSdk.isGlinkMode() ? GlinkSdk.getConfig().naverConfig.cafeId : GlinkSdk.getConfig().plugConfig.cafeId);
    }

    /**
     * Any change to the shared value, whoever wrote it, is reread and reposted through
     * refreshAlarm.
     */
    private VariableHandler<LiveAlarmMessage> createPushSubscription(KaleidoClient kc) {
        return new VariableHandler<LiveAlarmMessage>(kc, getPushKey("streamingPush"), LiveAlarmMessage.class) {
            @Override
            public void onChanged(KaleidoVariable<LiveAlarmMessage> data) {
                // A streamer's new notice reaches the screens at once, not only at the next refresh.
                refreshAlarm();
            }
        };
    }

    private void dispatchPendingAlarm() {
        if (pushSubscription == null) {
            return;
        }

        // With no streamer fragment on screen the pending message is dropped, so later timer ticks
        // do not resend it after the stream screen closes.
        if (pendingMessage == null || !StreamingFragments.hasStreamerFragment(GlinkSdk.getContext())) {
            // invalid state
            pendingMessage = null;
            return;
        }

        LiveAlarmMessage message = pendingMessage.clone();
        log.info("sendLiveAlarm");
        if (pushSubscription != null) {
            pushSubscription.set(message);
        }
    }

    void start(KaleidoClient kc) {
        // A running timer or an attached subscription means start already ran. stop(false) keeps
        // the subscription, so start stays a no-op until stop(true) or detach.
        if (timer != null || pushSubscription != null) {
            return;
        }
        attach(kc);
        EventBus.register(this);
        startTimers();
        log.info("startTimer");
    }

    public void updatePendingAlarm(LiveAlarmMessage message) {
        pendingMessage = message;
        dispatchPendingAlarm();
    }

    /**
     * A false flag only pauses, and startTimers can resume. A true flag also detaches and leaves
     * the EventBus.
     */
    void stop(boolean stop) {
        if (timer != null) {
            log.info("pauseTimer");
            timer.cancel();
            timer = null;
        }
        if (stop && pushSubscription != null) {
            detach();
            EventBus.unregister(this);
        }
    }

    void refreshAlarm() {
        if (pushSubscription == null) {
            return;
        }

        // If the variable holds no value, nothing is posted.
        LiveAlarmMessage message = pushSubscription.get();

        if (message == null) {
            return;
        }

        try {
            EventBus.post(message);
            log.info(" updateLiveAlarm " + message.timestamp);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    void attach(KaleidoClient kc) {
        if (pushSubscription == null) {
            log.info("attach message");
            pushSubscription = createPushSubscription(kc);
            pushSubscription.attach();
        }
    }

    LiveAlarmMessage getLatestAlarm() {
        return pushSubscription == null ? null : pushSubscription.get();
    }

    void startTimers() {
        if (pushSubscription == null) {
            return;
        }

        // The guard keeps repeated calls, for example from resumeIfLive, from adding a second pair
        // of schedules.
        if (timer == null) {
            log.info("resumeTimer");
            timer = new RepeatTimer();
            // Runs on a 30-second interval and writes the pending message to the variable again.
            timer.schedule(TimeUnit.SECONDS.toMillis(30), new Runnable() { // dispatch pending
                @Override
                public void run() {
                    LiveAlarmManager.this.dispatchPendingAlarm();
                }
            });
            // Runs on a 3-minute interval and rereads and reposts the shared value even when no
            // change event arrives.
            timer.schedule(TimeUnit.MINUTES.toMillis(3), new Runnable() {
                @Override
                public void run() {
                    LiveAlarmManager.this.refreshAlarm();
                }
            });
        }
    }

    /**
     * Clearing the field afterwards lets attach create a fresh subscription on the next start.
     */
    void detach() {
        if (pushSubscription != null) {
            log.info("detach message");
            pushSubscription.detach();
            pushSubscription = null;
        }
    }

}
