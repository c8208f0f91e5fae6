/*
 * AdapterView item-click listener that passes the parent, view, position and id unchanged,
 * together with its owning fragment, to ArticleMainFragment's static onItemClick.
 */
package com.naver.plug.moot.ui.board;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickForwarder implements AdapterView.OnItemClickListener {
    private final ArticleMainFragment owner;


    private ItemClickForwarder(ArticleMainFragment owner) {
        this.owner = owner;
    }


    public static AdapterView.OnItemClickListener create(ArticleMainFragment owner) {
        return new ItemClickForwarder(owner);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position,
            long id) {
        ArticleMainFragment.onItemClick(owner, parent, view, position, id);
    }

}
