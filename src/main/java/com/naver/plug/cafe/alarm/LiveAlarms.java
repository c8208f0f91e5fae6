/*
 * Static entry points check StreamingFragments.isRtmpAvailable() and then forward to the
 * LiveAlarmManager singleton. attachTo connects through KaleidoHelper. Each connect callback stops
 * the manager fully and, if the current channel reports live, starts it again with the new client.
 * isExpired judges a message stale when its timestamp is more than staleThresholdMs old, and it
 * triggers one refresh each time that verdict changes, remembering the last verdict in wasStale
 * across calls.
 */
package com.naver.plug.cafe.alarm;

import android.app.Activity;
import android.content.Context;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.kaleido.KaleidoClient;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.analytics.ApiCache;
import com.naver.plug.cafe.ui.streaming.StreamingFragments;
import com.naver.plug.cafe.util.kaleido.KaleidoHelper;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

import java.util.concurrent.TimeUnit;

public class LiveAlarms {

    /**
     * 32 seconds gives 32000 ms, just over the 30-second interval at which LiveAlarmManager writes
     * the pending message again.
     */
    public static int staleThresholdMs = (int) TimeUnit.SECONDS.toMillis(32);
    /**
     * The last stale verdict from isExpired, shared by all callers, so a refresh runs only when
     * the verdict changes.
     */
    private static boolean wasStale = false;

    private static KaleidoHelper.ConnectCallback connectListener = new KaleidoHelper.ConnectCallback() {
        @Override
        public void onConnected(final KaleidoClient kc) {
            // A client made anew (after a sign-in or a logout) replaces the one attached before.
            LiveAlarmManager.getInstance().stop(true);
            ApiCache.loadCurrentChannel(GlinkSdk.getContext(), new RequestListener<Response>() {
                @Override
                public void onSuccess(Response response) {
                    // The manager starts only for a menu-info response whose live flag is set; any
                    // other response leaves it stopped.
                    if (response instanceof Responses.ArticleMenuInfo) {
                        if (((Responses.ArticleMenuInfo) response).live) {
                            LiveAlarmManager.getInstance().start(kc);
                        }
                    }
                }
            });
        }
    };

    /**
     * Resumes only the timers, for example after setStopped(false); startTimers itself does
     * nothing if the subscription was detached.
     */
    public static void resumeIfLive() {
        if (!StreamingFragments.isRtmpAvailable()) {
            return;
        }

        ApiCache.loadCurrentChannel(GlinkSdk.getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(Response response) {
                if (response instanceof Responses.ArticleMenuInfo) {
                    if (((Responses.ArticleMenuInfo) response).live) {
                        LiveAlarmManager.getInstance().startTimers();
                    }
                }
            }
        });
    }

    public static void attachTo(Context context) {
        if (!StreamingFragments.isRtmpAvailable()) {
            return;
        }

        // KaleidoHelper.connect needs an Activity, so null and other contexts are ignored.
        if (context == null || !(context instanceof Activity)) {
            return;
        }
        KaleidoHelper.connect((Activity) context, connectListener);
    }

    public static void updateAlarm(LiveAlarmMessage message) {
        if (!StreamingFragments.isRtmpAvailable()) {
            return;
        }

        LiveAlarmManager.getInstance().updatePendingAlarm(message);
    }

    /**
     * A true value detaches the subscription and leaves the EventBus; a false value only cancels
     * the timers.
     */
    public static void setStopped(boolean stopped) {
        if (!StreamingFragments.isRtmpAvailable()) {
            return;
        }

        LiveAlarmManager.getInstance().stop(stopped);
    }

    public static void release() {
        if (!StreamingFragments.isRtmpAvailable()) {
            return;
        }

        KaleidoHelper.disconnect();
    }

    /**
     * An unavailable feature, a null message, a missing timestamp and an unparsable timestamp all
     * count as expired.
     */
    public static boolean isExpired(LiveAlarmMessage latestAlarm) {
        if (!StreamingFragments.isRtmpAvailable()) {
            return true;
        }

        if (latestAlarm == null || latestAlarm.timestamp == null) {
            return true;
        }

        try {
            // The string is parsed as milliseconds comparable to System.currentTimeMillis(). With
            // now at 100000 and a timestamp of 60000, the age is 40000, which is over 32000, so
            // the message is expired.
            Long timestamp = Long.valueOf(latestAlarm.timestamp);

            // refresh once each time the stale state flips
            if (((System.currentTimeMillis() - timestamp) > staleThresholdMs) != wasStale) {
                // Starting from wasStale false, the first call whose age passes 32000 sets
                // wasStale true and refreshes once. Later calls that stay stale do not refresh
                // again until the age falls back under the threshold.
                wasStale = !wasStale;
                LiveAlarmManager.getInstance().refreshAlarm();
            }

            return (System.currentTimeMillis() - timestamp) > staleThresholdMs;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return true;
    }

    public static boolean isLatestExpired() {
        if (!StreamingFragments.isRtmpAvailable()) {
            return true;
        }

        // A detached manager returns null here, which reads as expired.
        return isExpired(LiveAlarmManager.getInstance().getLatestAlarm());
    }
}
