/*
 * Lays out the loader's items as a grid inside a list. Each list row is a horizontal LinearLayout
 * of columnCount equal-width cells, and getView fills them from the flat item index row *
 * columnCount + column. Cells are built once per row view and rebound on reuse, so every bind
 * resets visibility, thumbnail and click listener. The selected item is the only shared state:
 * setSelectedItem redraws the list so its cell takes the theme color.
 */
package com.naver.plug.cafe.ui.media;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.media.ImageItem;
import com.naver.plug.cafe.ui.imageviewer.ImageViewerIntent;
import com.naver.plug.cafe.ui.imageviewer.ImageViewerLauncher;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * List rows of a MediaListLoader, columnCount items a row. Reading an item lets the loader fetch
 * the next page. A tap opens the viewer on the loaded items at that item and marks it selected;
 * items the member may not see show their status message instead and open nothing.
 */
public class MediaListAdapter extends BaseAdapter {

    private final Context context;
    private final int columnCount;
    private final MediaListLoader loader;
    /**
     * Compared with equals in bindCell; null until the first tap or setSelectedItem call.
     */
    private ImageItem selectedItem;

    public MediaListAdapter(Context context, int columnCount, MediaListLoader loader) {
        this.context = context;
        this.columnCount = columnCount;
        this.loader = loader;
    }

    public ImageItem getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(ImageItem selectedItem) {
        this.selectedItem = selectedItem;
        // Rebinds every visible row so the old selection loses its highlight and the new one gains
        // it.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Rows round up: 5 items in 2 columns take 3 rows.
        return (loader.size() + columnCount - 1) / columnCount;
    }

    @Override
    public Object getItem(int row) {
        // A row stands for its first item: with 3 columns row 2 returns item 6.
        return loader.getItem(row * columnCount);
    }

    @Override
    public long getItemId(int row) {
        return row;
    }

    @Override
    public View getView(int row, View convertView, ViewGroup parent) {
        // A reused view is assumed to be a row this method built, with exactly columnCount cells.
        LinearLayout rowView = (LinearLayout) convertView;
        if (rowView == null) {
            rowView = new LinearLayout(context);
            rowView.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < columnCount; i++) {
                // Inflating against rowView without attaching gives LinearLayout.LayoutParams,
                // which the weight cast on the next line needs.
                View cell = LayoutInflater.from(context).inflate(R.layout.item_media_cell, rowView, false);
                ((LinearLayout.LayoutParams) cell.getLayoutParams()).weight = 1;
                rowView.addView(cell);
            }
        }
        for (int i = 0; i < columnCount; i++) {
            // For row 2 with 3 columns, column 1 maps to item 7.
            int index = row * columnCount + i;
            View cell = rowView.getChildAt(i);
            if (index < loader.size()) {
                cell.setVisibility(View.VISIBLE);
                bindCell(cell, loader.getItem(index), index);
            } else {
                // The last row may be short; its empty cells keep their width.
                cell.setVisibility(View.INVISIBLE);
                // A reused cell would otherwise keep the click of the item it showed before.
                cell.setOnClickListener(null);
            }
        }
        return rowView;
    }

    private void bindCell(View cell, final ImageItem item, final int index) {
        boolean video = loader.isVideo();
        ImageView thumbnail = (ImageView) cell.findViewById(R.id.thumbnail_image);
        TextView message = (TextView) cell.findViewById(R.id.message);
        View playIcon = cell.findViewById(R.id.play_thumb);
        TextView playTime = (TextView) cell.findViewById(R.id.play_time);

        // The highlight is chosen on every bind, so a recycled cell never keeps another item's
        // selection color.
        cell.setBackgroundColor(item.equals(selectedItem)
                ? GlinkSdk.getTheme().primaryColor : ContextCompat.getColor(context, R.color.gray7));

        if (item.shouldHide(video)) {
            // Cancels any load still pending for this view, so an earlier item's thumbnail cannot
            // arrive after the status message is shown.
            Glide.clear(thumbnail);
            thumbnail.setImageDrawable(null);
            message.setText(item.getStatusMessage(video));
            message.setVisibility(View.VISIBLE);
            playIcon.setVisibility(View.GONE);
            playTime.setVisibility(View.GONE);
            cell.setOnClickListener(null);
            return;
        }
        message.setVisibility(View.GONE);
        Glide.with(context).load(item.getThumbnailUri()).centerCrop().into(thumbnail);
        playIcon.setVisibility(item.isVideo() ? View.VISIBLE : View.GONE);
        playTime.setVisibility(item.isVideo() ? View.VISIBLE : View.GONE);
        if (item.isVideo()) {
            int seconds = (int) item.playTime;
            // Minutes and zero-padded seconds: 125 seconds show as 2:05, 59 as 0:59.
            playTime.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
        }
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedItem(item);
                // The viewer gets the items loaded so far; pages loaded later are not added to it.
                List<ImageItem> items = new ArrayList<>();
                for (int i = 0; i < loader.size(); i++) {
                    items.add(loader.getItem(i));
                }
                // index is the item's place in the whole loaded list, so the viewer opens on the
                // tapped item.
                ImageViewerLauncher.showViewer(ImageViewerIntent.AdType.ARTICLE, items, index);
            }
        });
    }
}
