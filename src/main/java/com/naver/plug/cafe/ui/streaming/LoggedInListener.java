/*
 * Carries a login result back into the streaming start. A successful login runs the start sequence
 * again with the same context and flag; a failed one only restores the saved Glink session when
 * the flag asks for it.
 */
package com.naver.plug.cafe.ui.streaming;

import android.content.Context;

import com.naver.glink.android.sdk.Glink;

final class LoggedInListener implements Glink.OnLoggedInListener {
    private final Context context;
    private final boolean restartOnDismiss;

    private LoggedInListener(Context context, boolean restartOnDismiss) {
        this.context = context;
        this.restartOnDismiss = restartOnDismiss;
    }

    public static Glink.OnLoggedInListener create(Context context, boolean restartOnDismiss) {
        return new LoggedInListener(context, restartOnDismiss);
    }

    @Override
    public void onLoggedIn(boolean loggedIn) {
        if (loggedIn) {
            StreamingFragments.startStreaming(context, restartOnDismiss);
        } else {
            StreamingFragments.refreshGlinkSession(restartOnDismiss);
        }
    }
}
