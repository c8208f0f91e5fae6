/*
 * Shared success listener for requests whose reply carries no payload. It casts the reply to
 * NullResponse and passes it to the static ArticleFragment.onNullResponse.
 */
package com.naver.plug.moot.ui.article;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

final class NullResponseListener implements Response.Listener {
    /**
     * One instance serves every request because it holds no per-call state.
     */
    private static final NullResponseListener INSTANCE = new NullResponseListener();

    private NullResponseListener() {
    }

    public static Response.Listener get() {
        return INSTANCE;
    }

    @Override
    public void onResponse(Object response) {
        ArticleFragment.onNullResponse((MootResponses.NullResponse) response);
    }
}
