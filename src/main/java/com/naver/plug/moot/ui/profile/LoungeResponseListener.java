/*
 * Volley success listener that keeps the CafeInfoFragment it was created for. It passes that
 * fragment, together with the loaded lounge response, to the static
 * CafeInfoFragment.onLoungeLoaded.
 */
package com.naver.plug.moot.ui.profile;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

/**
 * Binds the loaded lounge into the info screen.
 */
final class LoungeResponseListener implements Response.Listener<MootResponses.MootLoungeResponse> {
    private final CafeInfoFragment fragment;

    private LoungeResponseListener(CafeInfoFragment fragment) {
        this.fragment = fragment;
    }

    public static Response.Listener<MootResponses.MootLoungeResponse> create(CafeInfoFragment fragment) {
        return new LoungeResponseListener(fragment);
    }

    @Override
    public void onResponse(MootResponses.MootLoungeResponse response) {
        CafeInfoFragment.onLoungeLoaded(fragment, response);
    }
}
