/*
 * Stateless error listener shared through one eagerly built instance. Each error goes to the
 * static ArticleFragment.onGlobalError with no fragment attached.
 */
package com.naver.plug.moot.ui.article;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootRequestListener;

final class GlobalErrorListener implements MootRequestListener {
    private static final GlobalErrorListener INSTANCE = new GlobalErrorListener();

    private GlobalErrorListener() {
    }

    public static MootRequestListener get() {
        return INSTANCE;
    }

    @Override
    public void onError(PlugError error) {
        ArticleFragment.onGlobalError(error);
    }
}
