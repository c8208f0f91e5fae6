package com.naver.glink.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.naver.plug.cafe.ui.overlay.SdkBridge;
import com.naver.plug.cafe.ui.record.CustomRecordController;
import com.naver.plug.cafe.ui.record.RecordController;
import com.naver.plug.cafe.ui.record.RecordSettingsDialog;
import com.naver.plug.cafe.ui.record.ScreenRecorder;

/**
 * The calls the host game makes: open the SDK (at home or at one screen), show it as a widget,
 * and hear what happens in it.
 */
public class Glink {

    /** Result of a login the SDK ran. */
    public interface OnLoggedInListener {
        void onLoggedIn(boolean isSuccessToLogin);
    }

    /** What happens in the SDK; each method is optional. */
    public interface OnSdkEventListener {
        default void onSdkCollapsed() {
        }

        default void onRecordFinished(int viewCount, int likeCount) {
        }

        default void onWatchedVideo(int seconds) {
        }

        /** A post was written or changed; postNo is -1 when unknown. */
        default void onPostChanged(int postNo) {
        }

        default void onRecordSaved(String uri) {
        }

        default void onCommentWritten(int articleId) {
        }

        default void onJoined() {
        }
    }

    /** Opens the SDK at its home. */
    public static void startHome(Context context) {
        start(context, StartTo.home());
    }

    /**
     * Opens the SDK at a screen: StartTo.article(id), write(menuId), menu(menuId), allImages(),
     * allVideos(). If it is open already, it moves there.
     */
    public static void start(Context context, StartTo startTo) {
        if (context instanceof Activity) {
            GlinkSdk.init((Activity) context);
        }
        SdkBridge.startSdk(context, startTo);
    }

    /** Shows the SDK as its small collapsed widget (opening it at home when it is closed). */
    public static void startWidget(Activity activity) {
        if (activity == null) {
            return;
        }
        if (!GlinkSdk.isShowing()) {
            startHome(activity);
        }
        SdkBridge.postCollapse(false);
    }

    /** Screen recording: asks for the settings, then floats a widget whose tap starts and stops it. */
    public static void startRecord(Activity activity) {
        RecordSettingsDialog.showWithWidget(activity);
    }

    /** Screen recording driven by the host's own controls (start, stop, listener). */
    public static RecordController getRecordController() {
        return CustomRecordController.create();
    }

    /**
     * The host's onActivityResult hands the screen-capture consent on here (request code 88641)
     * when it started a recording through getRecordController; true when the recording started.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return ScreenRecorder.onActivityResult(requestCode, resultCode, data);
    }

    public static void setOnSdkEventListener(OnSdkEventListener listener) {
        RecordNotifier.setListener(listener);
    }
}
