/*
 * A Runnable, posted through GlinkSdk.post, that collapses the SDK's main fragment when one is
 * attached. With the flag set it also restores GlinkSdk's saved state. It then sends a statistics
 * request, notifies the recorder and posts a CollapseEvent. When no fragment is attached at run
 * time it does nothing.
 */
package com.naver.plug.cafe.ui.overlay;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.RecordNotifier;
import com.naver.glink.android.sdk.Statistics;
import com.naver.plug.cafe.util.event.EventBus;

final class CollapseAction implements Runnable {

    private final boolean collapsed;

    private CollapseAction(final boolean collapsed) {
        this.collapsed = collapsed;
    }

    public static Runnable create(final boolean collapsed) {
        return new CollapseAction(collapsed);
    }

    @Override
    public void run() {
        final PlugFragment fragment = SdkBridge.getSdkFragment();
        if (fragment != null) {
            fragment.collapse();
            if (collapsed) {
                GlinkSdk.restore(GlinkSdk.getSavedState());
            }
            Statistics.sendRequest("GSP");
            RecordNotifier.notifyCollapsed();
            EventBus.post(new GlinkSdk.CollapseEvent());
        }
    }
}
