package com.naver.plug.cafe.ui.articles;

import com.naver.plug.cafe.ui.widget.HorizontalListView;

/**
 * Routes the popular strip's scroll state to ArticleListFragment2.handlePopularScrollState for one
 * fragment instance.
 */
final class ItemSelectListener implements HorizontalListView.OnScrollStateChangedListener {
    private final ArticleListFragment2 owner;

    private ItemSelectListener(ArticleListFragment2 owner) {
        this.owner = owner;
    }

    public static HorizontalListView.OnScrollStateChangedListener create(ArticleListFragment2 owner) {
        return new ItemSelectListener(owner);
    }

    /**
     * The state is handed on as received.
     */
    @Override
    public void onScrollStateChanged(HorizontalListView.OnScrollStateChangedListener.ScrollState state) {
        ArticleListFragment2.handlePopularScrollState(owner, state);
    }
}
