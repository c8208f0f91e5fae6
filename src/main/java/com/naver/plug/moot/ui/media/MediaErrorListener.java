/*
 * Error callback for the first-page request that MediaList.reload() issues. It calls
 * SdkNavigator.onTabHidden() and then passes the error, with a null response, to each listener
 * registered on the owning MediaList.
 */
package com.naver.plug.moot.ui.media;

import com.naver.plug.cafe.ui.navigation.SdkNavigator;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootRequestListener;

final class MediaErrorListener implements MootRequestListener {
    private final MediaList owner;

    private MediaErrorListener(MediaList owner) {
        this.owner = owner;
    }

    public static MootRequestListener create(MediaList owner) {
        return new MediaErrorListener(owner);
    }

    @Override
    public void onError(PlugError error) {
        SdkNavigator.onTabHidden();

        owner.notifyListeners(null, error);
    }
}
