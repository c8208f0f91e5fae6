package com.naver.glink.android.sdk;

/**
 * Tells the host game what happened in the SDK, through the listener it set with
 * Glink.setOnSdkEventListener. Calls without a listener are dropped.
 */
public class RecordNotifier {
    private static Glink.OnSdkEventListener listener;

    static void setListener(Glink.OnSdkEventListener sdkEventListener) {
        listener = sdkEventListener;
    }

    public static void notifyCollapsed() {
        if (listener != null) {
            listener.onSdkCollapsed();
        }
    }

    public static void notifyRecordFinished(int viewCount, int likeCount) {
        if (listener != null) {
            listener.onRecordFinished(viewCount, likeCount);
        }
    }

    public static void notifyWatchTime(int seconds) {
        if (listener != null) {
            listener.onWatchedVideo(seconds);
        }
    }

    /** Something was posted or changed, without a post number. */
    public static void notifyChanged() {
        notifyChanged(-1);
    }

    public static void notifyChanged(int postNo) {
        if (listener != null) {
            listener.onPostChanged(postNo);
        }
    }

    public static void notifyRecordSaved(String uri) {
        if (listener != null) {
            listener.onRecordSaved(uri);
        }
    }

    public static void notifyCommentWritten(int articleId) {
        if (listener != null) {
            listener.onCommentWritten(articleId);
        }
    }

    public static void onCafeJoined() {
        if (listener != null) {
            listener.onJoined();
        }
    }
}
