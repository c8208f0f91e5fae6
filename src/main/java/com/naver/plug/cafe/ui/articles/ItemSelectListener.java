package com.naver.plug.cafe.ui.articles;

import com.naver.plug.cafe.ui.widget.HorizontalListView;

/**
 * Routes HorizontalListView selections to ArticleListFragment2.handleItemSelected for one fragment
 * instance.
 */
final class ItemSelectListener implements HorizontalListView.OnItemSelectListener {
    private final ArticleListFragment2 owner;

    private ItemSelectListener(ArticleListFragment2 owner) {
        this.owner = owner;
    }

    public static HorizontalListView.OnItemSelectListener create(ArticleListFragment2 owner) {
        return new ItemSelectListener(owner);
    }

    /**
     * The selected item is handed on as received.
     */
    @Override
    public void onItemSelected(HorizontalListView.OnItemSelectListener.SelectedItem item) {
        ArticleListFragment2.handleItemSelected(owner, item);
    }
}
