/*
 * Error callback for comment creation that holds the presenter and the Context passed to submit.
 * On any PlugError it shows the presenter's upload-failure dialog in that Context and ignores the
 * error's details.
 */
package com.naver.plug.moot.common;

import android.content.Context;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootRequestListener;

final class PostErrorListener implements MootRequestListener {

    private final CommentPresenter presenter;
    private final Context context;

    private PostErrorListener(CommentPresenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
    }

    public static MootRequestListener create(CommentPresenter presenter, Context context) {
        return new PostErrorListener(presenter, context);
    }

    @Override
    public void onError(PlugError error) {
        presenter.showUploadError(context);
    }
}
