/*
 * Passes each item tapped in a HorizontalListView, together with the owning fragment, to
 * ArticleMainFragment's static onHorizontalItemClick. The forwarder itself holds no other state
 * and adds no logic.
 */
package com.naver.plug.moot.ui.board;

import com.naver.plug.cafe.ui.widget.HorizontalListView;

final class HorizontalItemForwarder implements HorizontalListView.OnItemClickListener {
    private final ArticleMainFragment owner;


    private HorizontalItemForwarder(ArticleMainFragment owner) {
        this.owner = owner;
    }


    public static HorizontalListView.OnItemClickListener create(ArticleMainFragment owner) {
        return new HorizontalItemForwarder(owner);
    }

    @Override
    public void onItemClick(HorizontalListView.OnItemClickListener.Item item) {
        ArticleMainFragment.onHorizontalItemClick(owner, item);
    }

}
