/*
 * Carries the host fragment's lifecycle callbacks into SDK-wide state. On creation it either
 * initializes the SDK with this activity or attaches live alarms to it. Pause clears the alarms'
 * stopped flag. Resume expands a collapsed overlay and resumes live alarms. Destruction releases
 * the alarms and dismisses a showing SDK screen. Activity and permission results are reposted on
 * the event bus, so subscribers receive them without holding a reference to this handler.
 */
package com.naver.plug.cafe.ui.parent.plugfragment.lifecycle;

import android.app.Activity;
import android.content.Intent;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.alarm.LiveAlarms;
import com.naver.plug.cafe.ui.floating.FloatingView;
import com.naver.plug.cafe.ui.overlay.SdkBridge;
import com.naver.plug.cafe.ui.parent.plugfragment.activityresult.ActivityResultEvents;
import com.naver.plug.cafe.ui.parent.plugfragment.helper.PlugFragmentHelper;
import com.naver.plug.cafe.util.event.EventBus;

import java.lang.ref.WeakReference;

public class FragmentLifecycleHandler implements FragmentLifecycleListener {

    /**
     * Held weakly so the handler does not keep a destroyed activity from being collected;
     * onDestroy checks it for null before use.
     */
    private WeakReference<Activity> activityRef;

    public FragmentLifecycleHandler(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onDestroy() {
        // Cleanup runs only while both this activity and the SDK's activity are still present;
        // otherwise nothing is released or dismissed.
        if (activityRef != null && activityRef.get() != null
                && GlinkSdk.getActivity() != null) {
            LiveAlarms.setStopped(true);
            LiveAlarms.release();
            if (GlinkSdk.isShowing()) {
                GlinkSdk.dismiss(activityRef.get(), false);
            }
        }
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onPause() {
        if (GlinkSdk.getActivity() != null) {
            LiveAlarms.setStopped(false);
        }
    }

    @Override
    public void onResume() {
        if (GlinkSdk.getActivity() != null) {
            if (FloatingView.isAttached() && GlinkSdk.isShowing()) {
                if (SdkBridge.isCollapsed()) {
                    SdkBridge.postCollapse(false);
                }
            }
            LiveAlarms.resumeIfLive();
        }
        // Back from an activity the SDK opened, such as the sign-in screen.
        PlugFragmentHelper.setOpeningExternalActivity(false);
    }

    @Override
    public void onCreate() {
        // An SDK without an activity is initialized with this one; an SDK that already has one
        // only moves its live alarms here.
        if (GlinkSdk.getActivity() == null) {
            GlinkSdk.init(activityRef.get());
        } else {
            LiveAlarms.attachTo(activityRef.get());
        }
    }

    @Override
    public void onTrimMemory(int i) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        EventBus.post(new ActivityResultEvents.ActivityResultEvent(requestCode, resultCode, intent, null));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        EventBus.post(new ActivityResultEvents.PermissionResultEvent(requestCode, permissions, grantResults));
    }
}
