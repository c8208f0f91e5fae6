/*
 * Lays a MediaList out as list rows of columnCount equal-width cells. Cell (row, column) shows
 * item row*columnCount+column. A row view is built once with its cells and reused, and each bind
 * refreshes every cell: visibility, thumbnail, video badge, selection colour and a click handler.
 * A tap makes the item the selected one, redraws the rows, and opens MediaViewer on a copy of the
 * items loaded so far at that item's index.
 */
package com.naver.plug.moot.ui.media;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.common.ImageType;
import com.naver.plug.moot.common.UrlBuilder;
import com.naver.plug.moot.ui.viewer.MediaViewer;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a MediaList, columnCount items a row. Reading the last item lets the list fetch the next
 * page. A tap marks the item selected and opens the viewer on the loaded items at that item.
 */
public class MediaAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Must be above 0; getCount divides by it.
     */
    private final int columnCount;
    private final MediaList mediaList;
    /**
     * Compared with equals when binding; null means no cell is highlighted.
     */
    private MootResponses.MootMediaResponse.Data selected;

    public MediaAdapter(Context context, int columnCount, MediaList mediaList) {
        this.context = context;
        this.columnCount = columnCount;
        this.mediaList = mediaList;
    }

    public MootResponses.MootMediaResponse.Data getSelected() {
        return selected;
    }

    public void setSelected(MootResponses.MootMediaResponse.Data selected) {
        this.selected = selected;
        // Redraws every row so the old and new selected cells swap their background colours.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Rows round up: 5 items in 2 columns take 3 rows.
        return (mediaList.getItemCount() + columnCount - 1) / columnCount;
    }

    @Override
    public Object getItem(int row) {
        // A row stands for its first item; with 3 columns, row 2 gives item 6.
        return mediaList.getItem(row * columnCount);
    }

    @Override
    public long getItemId(int row) {
        return row;
    }

    @Override
    public View getView(int row, View convertView, ViewGroup parent) {
        // A reused view is a row built below with exactly columnCount cells, because this adapter
        // only ever returns such rows.
        LinearLayout rowView = (LinearLayout) convertView;
        if (rowView == null) {
            rowView = new LinearLayout(context);
            rowView.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < columnCount; i++) {
                View cell = LayoutInflater.from(context).inflate(R.layout.item_media_cell, rowView, false);
                ((LinearLayout.LayoutParams) cell.getLayoutParams()).weight = 1;
                rowView.addView(cell);
            }
        }
        for (int i = 0; i < columnCount; i++) {
            // With 3 columns, row 1 binds items 3, 4 and 5; an index at or past getItemCount
            // leaves that cell blank.
            int index = row * columnCount + i;
            View cell = rowView.getChildAt(i);
            if (index < mediaList.getItemCount()) {
                cell.setVisibility(View.VISIBLE);
                bindCell(cell, mediaList.getItem(index), index);
            } else {
                // The last row may be short; its empty cells keep their width.
                cell.setVisibility(View.INVISIBLE);
                // Cleared so that a blank cell in a reused full row does not still open the item
                // it showed before.
                cell.setOnClickListener(null);
            }
        }
        return rowView;
    }

    private void bindCell(View cell, final MootResponses.MootMediaResponse.Data item, final int index) {
        ImageView thumbnail = (ImageView) cell.findViewById(R.id.thumbnail_image);
        // An item with a postVideo counts as a video, otherwise its postImage is used; with no
        // media or content the url stays null.
        boolean video = item.postVideo != null;
        MootResponses.MootMediaResponse.PostMedia media = video ? item.postVideo : item.postImage;
        String url = media == null || media.content == null ? null : UrlBuilder.build(media.content.imageUrl,
                video ? ImageType.MEIDA_LIST_VIDEO_THUMB : ImageType.MEIDA_LIST_PHOTO_THUMB);

        // The selected item gets the SDK theme's primary colour behind it, and every other item
        // gets gray7.
        cell.setBackgroundColor(item.equals(selected)
                ? GlinkSdk.getTheme().primaryColor : ContextCompat.getColor(context, R.color.gray7));
        cell.setTag(new MediaListFragment.MediaDataHolder(item));
        Glide.with(context).load(url).centerCrop().into(thumbnail);
        cell.findViewById(R.id.play_thumb).setVisibility(video ? View.VISIBLE : View.GONE);
        cell.setOnClickListener(v -> {
            setSelected(item);
            // The viewer gets the items loaded so far.
            List<MootResponses.MootMediaResponse.Data> items = new ArrayList<>(mediaList.mediaItems);
            // index is the item's position in the whole list, which matches its position in the
            // copy handed to the viewer.
            MediaViewer.show(items, index);
        });
    }
}
