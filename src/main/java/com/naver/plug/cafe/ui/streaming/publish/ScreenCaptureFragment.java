/*
 * Connects the system screen capture consent screen to PublishService. requestCapture stores the
 * configure and callback, then launches the consent intent. onActivityResult turns an accepted
 * answer into a MediaProjection, starts the service with it and reports granted or denied. The
 * pause, resume and stop calls go straight to PublishService's static controls, and onDestroy
 * stops the publish.
 */
package com.naver.plug.cafe.ui.streaming.publish;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;

import com.naver.plug.cafe.ui.streaming.publish.publisher.PublisherConfigure;
import com.naver.plug.cafe.util.Logger;

/**
 * Headless fragment that asks for the screen capture consent and, once granted, publishes the
 * screen with PublishService. It stops the publish when it goes away.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenCaptureFragment extends Fragment {
    private static final Logger logger = Logger.getLogger(ScreenCaptureFragment.class.getSimpleName());

    /**
     * Request code that ties the consent result back to this fragment; results carrying any other
     * code are passed to the superclass.
     */
    private static final int REQUEST_SCREEN_CAPTURE = 1021;

    public interface ProjectionCallback {
        void onGranted();

        void onDenied();
    }

    private PublisherConfigure configure;
    private ProjectionCallback callback;

    public static ScreenCaptureFragment newInstance() {
        return new ScreenCaptureFragment();
    }

    /**
     * Looked up through getActivity() on every call, so it only works while the fragment is
     * attached to an activity.
     */
    private MediaProjectionManager projectionManager() {
        return (MediaProjectionManager) getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    /**
     * Shows the system consent; the callback hears the answer once.
     */
    public void requestCapture(PublisherConfigure configure, ProjectionCallback callback) {
        this.configure = configure;
        this.callback = callback;
        startActivityForResult(projectionManager().createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result that arrives with no pending callback, such as a second delivery after the
        // first was answered, is passed on untouched.
        if (requestCode != REQUEST_SCREEN_CAPTURE || callback == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // The callback is cleared before either outcome runs so it hears exactly one answer, even
        // if it calls requestCapture again from inside that answer.
        ProjectionCallback answer = callback;
        callback = null;
        if (resultCode != Activity.RESULT_OK || data == null) {
            answer.onDenied();
            return;
        }
        // Any failure while creating the projection or starting the service is logged and reported
        // as a denial, so a pending caller still gets one of its two answers.
        try {
            PublishService.start(getActivity(), configure, projectionManager().getMediaProjection(resultCode, data));
        } catch (Exception e) {
            logger.error(e);
            answer.onDenied();
            return;
        }
        answer.onGranted();
    }

    public void stopStreaming() {
        PublishService.stop();
    }

    public void pauseStreaming() {
        PublishService.setPaused(true);
    }

    public void resumeStreaming() {
        PublishService.setPaused(false);
    }

    @Override
    public void onDestroy() {
        stopStreaming();
        super.onDestroy();
    }
}
