/*
 * Success side of a comment delete request. It casts the reply to NullResponse and passes it to
 * DeleteHandler.onDeleted with the handler captured at creation.
 */
package com.naver.plug.moot.ui.article;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

final class NullCommentResponseListener implements Response.Listener {
    private final ArticleFragment.DeleteHandler handler;

    private NullCommentResponseListener(ArticleFragment.DeleteHandler handler) {
        this.handler = handler;
    }

    public static Response.Listener create(ArticleFragment.DeleteHandler handler) {
        return new NullCommentResponseListener(handler);
    }

    @Override
    public void onResponse(Object response) {
        ArticleFragment.DeleteHandler.onDeleted(this.handler, (MootResponses.NullResponse) response);
    }
}
