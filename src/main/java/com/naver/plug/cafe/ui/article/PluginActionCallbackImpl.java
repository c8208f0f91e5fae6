package com.naver.plug.cafe.ui.article;

import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;

/**
 * Ties a fragment to a PlugFragmentManager. A plugin action then calls handlePluginCallback with
 * that same manager passed back in.
 */
final class PluginActionCallbackImpl implements PlugFragmentManager.PluginCallback {
    private final ArticleFragment fragment;
    private final PlugFragmentManager pluginFragment;

    private PluginActionCallbackImpl(ArticleFragment fragment, PlugFragmentManager pluginFragment) {
        this.fragment = fragment;
        this.pluginFragment = pluginFragment;
    }

    public static PlugFragmentManager.PluginCallback create(ArticleFragment fragment, PlugFragmentManager pluginFragment) {
        return new PluginActionCallbackImpl(fragment, pluginFragment);
    }

    @Override
    public void call() {
        fragment.handlePluginCallback(pluginFragment);
    }
}
