/*
 * Handles a tap on a row of an ItemsDialog list. It looks up the tapped Item through the dialog's
 * adapter. It then either runs the item's action or posts an ItemClickEvent carrying the dialog
 * tag, position and label, and in both cases dismisses the dialog.
 */
package com.naver.plug.cafe.ui.parent.plugfragment;

import android.view.View;
import android.widget.AdapterView;

import com.naver.plug.cafe.util.event.EventBus;

final class ItemClickListener implements AdapterView.OnItemClickListener {

    private final ItemsDialog itemsDialog;
    private final ItemsDialog.ItemAdapter adapter;

    private ItemClickListener(ItemsDialog itemsDialog, ItemsDialog.ItemAdapter adapter) {
        this.itemsDialog = itemsDialog;
        this.adapter = adapter;
    }

    public static AdapterView.OnItemClickListener create(ItemsDialog itemsDialog, ItemsDialog.ItemAdapter adapter) {
        return new ItemClickListener(itemsDialog, adapter);
    }

    // Runs the item's action, or posts a click event when it has none.
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The position indexes the builder's item list directly.
        ItemsDialog.Item item = adapter.getItem2(position);
        if (item.action != null) {
            item.action.run();
        } else {
            EventBus.post(
                    new ItemsDialog.ItemClickEvent(itemsDialog.getTag(), position, item.label));
        }
        // Dismissal comes after the action or event, so the action runs while the dialog is still
        // added.
        itemsDialog.dismiss();
    }
}
