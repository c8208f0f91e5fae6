/*
 * Shows a dialog listing labelled items, built on PlugDialog. Callers fill an ItemsDialogBuilder
 * with section headers, plain actions and "more" rows (types 0, 1 and 2). The builder's show then
 * creates an ItemsDialog, gives it the builder and adds it through showWithTag. When the view is
 * created, onViewCreated sizes the content for the orientation, wires the title or close button,
 * and attaches an ItemAdapter that reads each row from the builder's list. A tap goes to
 * ItemClickListener, which runs the item's action or posts an ItemClickEvent and dismisses the
 * dialog.
 */
package com.naver.plug.cafe.ui.parent.plugfragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.core.model.BaseModel;
import com.naver.plug.cafe.util.SafeClickListener;

import java.util.ArrayList;
import java.util.List;

public class ItemsDialog extends PlugDialog {

    /**
     * Must be set before the view is created, because setupViews and ItemAdapter read title, icon,
     * items and selectedIndex from it. ItemsDialogBuilder.show assigns it just before showWithTag.
     */
    private ItemsDialogBuilder builder;

    /**
     * One row of the list. type picks the row layout (0 section, 1 plain, 2 more), iconRes is -1
     * when there is no icon, and a null action makes a tap post an ItemClickEvent instead.
     */
    public static class Item {
        final   int      type;
        final String   label;
        final int      iconRes;
        final Runnable action;

        Item(int type, String label, int iconRes, Runnable action) {
            this.type = type;
            this.label = label;
            this.iconRes = iconRes;
            this.action = action;
        }
    }

    /**
     * Posted on the EventBus when a tapped item has no action. tag is the dialog's tag, which
     * showWithTag fills with a generated value when none was given.
     */
    public static class ItemClickEvent extends BaseModel {
        public final String tag;
        public final int    position;
        public final String label;

        ItemClickEvent(String tag, int position, String label) {
            this.tag = tag;
            this.position = position;
            this.label = label;
        }
    }

    public ItemsDialog(Context context) {
        super(context);
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_items_dialog, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The whole content view counts as the inside area, so an ACTION_UP outside it dismisses
        // the dialog.
        setCancelOutsideTouch(true, view);

        Point div = GlinkSdk.getScreenLayout().getDeviceSize();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        // In landscape the width is 60% of the device width; a device 1920 px wide gives 1152. In
        // portrait the width comes from the screen layout instead.
        lp.width = (int) (GlinkSdk.isLandscape() ? div.x * 0.6 : GlinkSdk.getScreenLayout().width);
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Landscape margins are 3% of the device width (1920 gives 57 after truncation). Portrait
        // margins are 15% of the device height (1920 gives 288).
        lp.topMargin = (int) (GlinkSdk.isLandscape() ? (div.x * 0.03) : (div.y * 0.15));
        lp.bottomMargin = (int) (GlinkSdk.isLandscape() ? (div.x * 0.03) : (div.y * 0.15));

        // Needed so the changed width and margins take effect.
        view.requestLayout();
        setupViews(view);
    }

    private void setupViews(View view) {

        SafeClickListener closeClickListener = new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                dismiss();
            }
        };

        // Without a title the title bar is hidden and the standalone close button is used.
        if (TextUtils.isEmpty(builder.title)) {
            view.findViewById(R.id.title_layout).setVisibility(GONE);
            view.findViewById(R.id.dialog_close).setOnClickListener(closeClickListener);
        } else {
            ((TextView) view.findViewById(R.id.title)).setText(builder.title);

            // The icon is only shown alongside a title; without an icon, title_drawable keeps the
            // visibility set in its layout.
            if (builder.icon != null) {
                ImageView imageView = (ImageView) view.findViewById(R.id.title_drawable);
                imageView.setImageDrawable(builder.icon);
                imageView.setVisibility(VISIBLE);
            }

            view.findViewById(R.id.close).setOnClickListener(closeClickListener);
            view.findViewById(R.id.dialog_close).setVisibility(GONE);
        }

        // The list and the click listener share one ItemAdapter, so taps resolve against the same
        // rows that are drawn.
        ListView mainListView = (ListView) view.findViewById(R.id.item_dialog_list);
        ItemAdapter itemAdapter = new ItemAdapter();
        mainListView.setAdapter(itemAdapter);
        mainListView.setOnItemClickListener(ItemClickListener.create(this, itemAdapter));
    }

    public static ItemsDialogBuilder createDialog() {
        return createDialogWithTag(null);
    }

    /**
     * Tagged variant with no preselected row and no icon. Each label becomes an item without an
     * action, so every tap posts an ItemClickEvent carrying this tag.
     */
    public static void showItems(Context context, String tag, String title, List<String> items) {
        showItemsWithIcon(context, tag, title, items, -1, null);
    }

    public static void showItemsWithIcon(Context context, String tag, String title, List<String> items, int selectedIndex, Drawable iconDrawable) {
        // Null actions send each tap to an ItemClickEvent rather than to a Runnable.
        List<Pair<String, Runnable>> runnables = new ArrayList<>();
        for (String item : items) {
            runnables.add(Pair.create(item, null));
        }
        new ItemsDialog.ItemsDialogBuilder(title)
                .setSelectedIndex(selectedIndex)
                .setIcon(iconDrawable)
                .addItems(runnables)
                .show(context, tag);
    }

    /**
     * No tag is passed, so showWithTag generates one from the class name and the current time.
     */
    public static void showItemsAt(Context context, String title, List<Pair<String, Runnable>> runnables, int selectedIndex) {
        new ItemsDialog.ItemsDialogBuilder(title)
                .setSelectedIndex(selectedIndex)
                .addItems(runnables)
                .show(context);
    }

    public static ItemsDialogBuilder createDialogWithTag(String title) {
        return new ItemsDialogBuilder(title);
    }

    public static class ItemsDialogBuilder {
        private final List<Item> items;
        private final String   title;
        private int selectedIndex;
        private Drawable icon;

        /**
         * selectedIndex starts at -1, which matches no position, so no row is activated until
         * setSelectedIndex is called.
         */
        private ItemsDialogBuilder(String title) {
            this.title = title;
            this.items = new ArrayList<>();
            selectedIndex = -1;
        }

        private void addItem(int type, String label, int iconRes, Runnable action) {
            items.add(new Item(type, label, iconRes, action));
        }

        public int getItemCount() {
            return this.items.size();
        }

        /**
         * The index is compared against raw adapter positions, and those positions also count
         * section headers.
         */
        public ItemsDialogBuilder setSelectedIndex(int index) {
            selectedIndex = index;
            return this;
        }

        ItemsDialogBuilder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        /**
         * The pair's first becomes the label and its second the action, always as a type 1 item.
         */
        public ItemsDialogBuilder addItem(Pair<String, Runnable> pair) {
            this.addAction(pair.first, pair.second);
            return this;
        }

        // Type 1: a plain item.
        public ItemsDialogBuilder addAction(String label, Runnable action) {
            addItem(1, label, -1, action);
            return this;
        }

        public ItemsDialogBuilder addItems(List<Pair<String, Runnable>> pairs) {
            for (Pair<String, Runnable> pair : pairs) {
                addItem(pair);
            }
            return this;
        }

        public void show(Context context) {
            show(context, null);
        }

        public void show(Context context, String tag) {

            // Each call builds a new dialog that keeps a reference to this builder, not a copy of
            // its items.
            ItemsDialog itemsDialog = new ItemsDialog(context);
            itemsDialog.builder = this;
            itemsDialog.showWithTag(tag);
        }

        // Type 0: a section header.
        public void addSection(String label, int iconRes) {
            // Header rows get no action, so a tap on one posts an ItemClickEvent.
            addItem(0, label, iconRes, null);
        }

        // Type 2: a "more" item.
        public void addMoreItem(String label, int iconRes, Runnable action) {
            addItem(2, label, iconRes, action);
        }
    }

    /**
     * An inner class, so it reads the enclosing dialog's builder and context; getView picks the
     * row layout from the item type.
     */
    class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return builder.items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItem2(position);
        }

        public Item getItem2(int position) {
            return builder.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Three matches the types 0 to 2 that getItemViewType returns. ListView only hands
            // back a convertView of the same type, so each case can reuse it as is.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem2(position).type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return createItemView(position, convertView, parent);
        }

        private View createItemView(int position, View convertView, ViewGroup parent) {

            View itemView;
            switch (getItemViewType(position)) {
                case 0:
                    if (convertView == null) {
                        convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_items_dialog_section, parent, false);
                    }
                    bindItem(convertView, getItem2(position));
                    itemView = convertView;
                    break;
                case 1:
                    if (convertView == null) {
                        convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_items_dialog_item, parent, false);
                        // The theme style is applied only when a row is first inflated; recycled
                        // rows keep it.
                        GlinkSdk.getTheme().applyNameStyle(convertView);
                    }
                    bindItem(convertView, getItem2(position));
                    // Set on every bind because a recycled row may have been activated for another
                    // position.
                    convertView.setActivated(builder.selectedIndex == position);
                    itemView = convertView;
                    break;
                case 2:
                    if (convertView == null) {
                        convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_items_dialog_more, parent, false);
                    }
                    bindItem(convertView, getItem2(position));
                    itemView = convertView;
                    break;
                default:
                    throw new IllegalStateException("지원하지 않는 view type 입니다.");
            }
            return itemView;
        }

        private void bindItem(View itemView, Item item) {
            // -1 marks an item without an icon, in which case the icon view is left untouched.
            if (item.iconRes != -1) {
                ((ImageView) itemView.findViewById(R.id.icon)).setImageDrawable(getResources().getDrawable(item.iconRes));
            }
            ((TextView) itemView.findViewById(R.id.name)).setText(item.label);
        }


    }
}
