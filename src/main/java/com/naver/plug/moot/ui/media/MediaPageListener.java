package com.naver.plug.moot.ui.media;

import com.android.volley.Response;
import com.naver.plug.cafe.ui.navigation.SdkNavigator;
import com.naver.plug.moot.api.response.MootResponses;

import java.util.Map;

/**
 * Handles a next-page response. The response always becomes latestResponse, and its items are
 * appended only when it is a new page.
 */
final class MediaPageListener implements com.android.volley.Response.Listener {
    private final MediaList owner;

    private MediaPageListener(MediaList owner) {
        this.owner = owner;
    }

    public static Response.Listener create(MediaList owner) {
        return new MediaPageListener(owner);
    }

    @Override
    public void onResponse(final Object response) {
        final MootResponses.MootMediaResponse mediaResponse = (MootResponses.MootMediaResponse) response;

        SdkNavigator.onTabHidden();

        // Items are only appended when this page differs from the previously loaded one.
        Map<String, String> providedParams = mediaResponse.paging.getNextPageParams();
        // The last item can be read more than once, which fires the same next-page request again.
        // A page whose mediaNo cursor equals the previous one is therefore a repeat and is
        // dropped.
        // The last page has no next cursor: it is new while the previous page still had one.
        if (owner.latestResponse.paging.hasNextPage() && (providedParams == null || !providedParams.get("mediaNo").equals(
                owner.latestResponse.paging.getNextPageParams().get("mediaNo")))) {

            owner.mediaItems.addAll(mediaResponse.data);
            owner.notifyListeners(mediaResponse, null);
        }

        // This is updated even when items were skipped, so the next request uses the newest
        // cursor.
        owner.latestResponse = mediaResponse;
    }
}
