/*
 * Adapts PlugFragmentManager.PluginCallback to the article fragment: when call() fires, the
 * fragment's handlePluginCallback receives the manager captured at creation.
 */
package com.naver.plug.cafe.ui.article;

import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;

final class PluginCallbackForwarder implements PlugFragmentManager.PluginCallback {
    private final ArticleFragment owner;
    /**
     * Kept because call() takes no arguments, so this field is how the fragment learns which
     * manager the callback belongs to.
     */
    private final PlugFragmentManager callback;

    private PluginCallbackForwarder(ArticleFragment owner, PlugFragmentManager callback) {
        this.owner = owner;
        this.callback = callback;
    }

    public static PlugFragmentManager.PluginCallback create(
            ArticleFragment owner,
            PlugFragmentManager callback) {
        return new PluginCallbackForwarder(owner, callback);
    }

    @Override
    public void call() {
        owner.handlePluginCallback(callback);
    }
}
