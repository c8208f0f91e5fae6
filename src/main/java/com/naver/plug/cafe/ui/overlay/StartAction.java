/*
 * A Runnable, posted when the SDK is already showing, that hands its StartTo target to the main
 * fragment's openTarget. If the fragment is gone by the time it runs, the target is dropped.
 */
package com.naver.plug.cafe.ui.overlay;

import com.naver.glink.android.sdk.StartTo;

final class StartAction implements Runnable {

    private final StartTo startTo;

    private StartAction(final StartTo startTo) {
        this.startTo = startTo;
    }

    public static Runnable create(final StartTo startTo) {
        return new StartAction(startTo);
    }

    @Override
    public void run() {
        final PlugFragment fragment = SdkBridge.getSdkFragment();
        if (fragment != null) {
            fragment.openTarget(startTo);
        }
    }
}
