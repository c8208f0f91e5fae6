/*
 * Passes article-load results from an ArticleAdapter into ArticleListFragment2.handleLoaded, which
 * updates the held fragment's list, error view, spinner and pending scroll restore.
 */
package com.naver.plug.cafe.ui.articles;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.core.api.PlugError;

final class MainArticleLoadedForwarder implements ArticleAdapter.LoadListener {
    private final ArticleListFragment2 target;

    private MainArticleLoadedForwarder(ArticleListFragment2 target) {
        this.target = target;
    }

    /**
     * ArticleListFragment2 creates this in its onViewCreated.
     */
    public static ArticleAdapter.LoadListener create(ArticleListFragment2 target) {
        return new MainArticleLoadedForwarder(target);
    }

    @Override
    public void onLoaded(int page, Responses.ArticleListResponse response, PlugError error) {
        ArticleListFragment2.handleLoaded(target, page, response, error);
    }
}
