/*
 * Success callback for the first-page request issued by MediaList.reload(). It casts the Volley
 * response to a MootMediaResponse and calls SdkNavigator.onTabHidden(). It then records the page
 * as the owner's latest response and notifies the owner's listeners.
 */
package com.naver.plug.moot.ui.media;

import com.android.volley.Response;
import com.naver.plug.cafe.ui.navigation.SdkNavigator;
import com.naver.plug.moot.api.response.MootResponses;

final class MediaFirstPageListener implements Response.Listener {
    private final MediaList owner;

    private MediaFirstPageListener(MediaList owner) {
        this.owner = owner;
    }

    public static Response.Listener create(MediaList owner) {
        return new MediaFirstPageListener(owner);
    }

    @Override
    public void onResponse(final Object response) {
        final MootResponses.MootMediaResponse mediaResponse = (MootResponses.MootMediaResponse) response;

        SdkNavigator.onTabHidden();

        owner.latestResponse = mediaResponse;
        // The item list becomes the response's own data list, and later pages append to it.
        owner.mediaItems = mediaResponse.data;

        owner.notifyListeners(mediaResponse, null);
    }
}
