/*
 * Wraps the web view's custom view callback, so that hiding a fullscreen custom view also resets
 * PlugFragment's state; showCustomView installs it, and hideCustomView or the web view triggers
 * it.
 */
package com.naver.plug.cafe.ui.overlay;

import android.view.View;
import android.webkit.WebChromeClient;

final class FullscreenCallback implements WebChromeClient.CustomViewCallback {

    private final PlugFragment fragment;

    private final View view;

    private final WebChromeClient.CustomViewCallback callback;

    private FullscreenCallback(final PlugFragment fragment, final View view, final WebChromeClient.CustomViewCallback callback) {

        this.fragment = fragment;
        this.view = view;
        this.callback = callback;
    }

    public static WebChromeClient.CustomViewCallback create(final PlugFragment fragment, final View view, final WebChromeClient.CustomViewCallback callback) {

        return new FullscreenCallback(fragment, view, callback);
    }

    @Override
    public void onCustomViewHidden() {

        // Clearing the field first lets showCustomView accept the next custom view instead of
        // declining it.
        fragment.customViewCallback = null;
        view.setVisibility(View.GONE);
        fragment.fullscreenContainer.removeView(view);
        fragment.fullscreenContainer.setVisibility(View.GONE);

        // The web view's own callback is told last, after the container is emptied and hidden.
        callback.onCustomViewHidden();
    }
}
