/*
 * Callback handed to PlugFragmentManager. When the manager invokes it, the fragment and manager
 * captured at creation go to ArticleFragment.onPluginAttached.
 */
package com.naver.plug.moot.ui.article;

import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;

/**
 * Both references are fixed at creation and held strongly while the manager keeps this callback.
 */
final class FragmentManagerCallback implements PlugFragmentManager.PluginCallback {
    private final ArticleFragment fragment;
    private final PlugFragmentManager manager;

    private FragmentManagerCallback(ArticleFragment fragment, PlugFragmentManager manager) {
        this.fragment = fragment;
        this.manager = manager;
    }

    public static PlugFragmentManager.PluginCallback create(ArticleFragment fragment, PlugFragmentManager manager) {
        return new FragmentManagerCallback(fragment, manager);
    }

    @Override
    public void call() {
        ArticleFragment.onPluginAttached(this.fragment, this.manager);
    }
}
