/*
 * Passes article-load results from an ArticleAdapter to ArticleListFragment.handleLoaded, holding
 * the fragment so the static handler gets it as its first argument.
 */
package com.naver.plug.cafe.ui.articles;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.core.api.PlugError;

final class ArticleLoadedForwarder implements ArticleAdapter.LoadListener {
    private final ArticleListFragment target;

    private ArticleLoadedForwarder(ArticleListFragment target) {
        this.target = target;
    }

    /**
     * This is the only way to build one, since the constructor is private.
     */
    public static ArticleAdapter.LoadListener create(ArticleListFragment target) {
        return new ArticleLoadedForwarder(target);
    }

    @Override
    public void onLoaded(int page, Responses.ArticleListResponse response, PlugError error) {
        ArticleListFragment.handleLoaded(target, page, response, error);
    }
}
