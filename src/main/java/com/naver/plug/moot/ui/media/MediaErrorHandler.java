/*
 * Stateless error listener shared by every next-page media request that MediaList starts. On
 * failure it only calls SdkNavigator.onTabHidden() and tells no MediaListener about the error.
 */
package com.naver.plug.moot.ui.media;

import com.naver.plug.cafe.ui.navigation.SdkNavigator;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootRequestListener;

final class MediaErrorHandler implements MootRequestListener {
    private static final MediaErrorHandler INSTANCE = new MediaErrorHandler();

    private MediaErrorHandler() {

    }

    public static MootRequestListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onError(PlugError error) {
        SdkNavigator.onTabHidden();
    }
}
