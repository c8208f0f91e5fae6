/*
 * Adapts the list's item-click callback to ListViewFragment.onItemClick, so subclasses get a
 * ListView and override one method instead of a listener.
 */
package com.naver.plug.cafe.ui.parent;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

final class ItemClickWrapper implements AdapterView.OnItemClickListener {

    private final ListViewFragment owner;

    private ItemClickWrapper(ListViewFragment owner) {
        this.owner = owner;
    }

    public static AdapterView.OnItemClickListener wrap(ListViewFragment owner) {
        return new ItemClickWrapper(owner);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The cast requires this listener to be set only on a ListView.
        owner.onItemClick((ListView) adapterView, view, position, id);
    }
}
