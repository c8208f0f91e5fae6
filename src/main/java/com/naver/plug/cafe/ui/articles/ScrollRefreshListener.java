package com.naver.plug.cafe.ui.articles;

import com.naver.plug.cafe.ui.widget.HorizontalListView;

/**
 * Turns a HorizontalListView refresh into a reload (retry) of the owning fragment.
 */
final class ScrollRefreshListener implements HorizontalListView.OnRefreshListener {
    private final ArticleListFragment2 owner;

    private ScrollRefreshListener(ArticleListFragment2 owner) {
        this.owner = owner;
    }

    public static HorizontalListView.OnRefreshListener create(ArticleListFragment2 owner) {
        return new ScrollRefreshListener(owner);
    }

    @Override
    public void onRefresh() {
        owner.retry();
    }
}
