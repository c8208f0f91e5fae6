/*
 * Turns streaming API responses into a flat list of typed rows and renders each row for an Android
 * list view through BaseAdapter. setHomeData rebuilds the whole list for the adapter's mode.
 * addVodItems appends further video rows, and replaceLoadMore swaps the load-more row for the next
 * page of live rows. getView picks a layout for each row's viewType and reuses convertView when
 * given one. The viewType numbers are shared between the row builders and getView, while the
 * stored sort order and click listeners are only read when rows are drawn.
 */
package com.naver.plug.cafe.ui.streaming.list;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.streaming.StreamingHomeResponse;
import com.naver.plug.cafe.api.streaming.StreamingVideosResponse;
import com.naver.plug.cafe.api.streaming.StreamingsResponse;
import com.naver.plug.cafe.ui.streaming.list.holder.PopularStreamersHolder;
import com.naver.plug.cafe.ui.streaming.list.holder.StreamingViewHolder;
import com.naver.plug.cafe.util.DisplayUtil;
import com.naver.plug.cafe.util.TextFormatter;

import java.util.ArrayList;
import java.util.List;

class StreamingListAdapter extends BaseAdapter {

    /**
     * viewType: 0 live subtitle, 1 vod subtitle, 2 live or vod item, 3 load more,
     * 4 popular streamer subtitle, 5 popular streamers, 6 empty, 7 profile empty,
     * 8 live message, 9 divider.
     */
    static class ListItem {
        /**
         * Must stay within 0..9: getViewTypeCount returns 10, and getView throws for any number it
         * does not handle.
         */
        public final int viewType;
        /**
         * A String for types 0, 1, 4 and 8, a List of Streamer for 5, a Streaming or
         * StreamingVideo for 2, and null for 3, 6, 7 and 9.
         */
        public final Object data;

        ListItem(int viewType, Object data) {
            this.viewType = viewType;
            this.data = data;
        }
    }

    private final Context context;
    /**
     * Fixed at construction and decides which row layout setHomeData builds.
     */
    private final StreamingListFragment.ListType mode;

    /**
     * Mutated in place by setHomeData, addVodItems and replaceLoadMore, each of which then calls
     * notifyDataSetChanged so the list redraws.
     */
    private List<ListItem> items;

    /**
     * Re-attached to the load-more button every time that row is drawn, so setting it later
     * affects rows drawn afterwards; null until set.
     */
    private View.OnClickListener onMoreClickListener;
    private View.OnClickListener onRecentSortClickListener;

    /**
     * Only read when drawing the type-1 video subtitle; starts as NEWEST until setHomeData passes
     * another value.
     */
    private StreamingListFragment.SortOrder sortOrder;

    StreamingListAdapter(Context context, StreamingListFragment.ListType mode) {
        this.context = context;
        this.mode = mode;
        this.items = new ArrayList<>();

        sortOrder = StreamingListFragment.SortOrder.NEWEST;
    }

    /**
     * Linear scan from the top that returns the first match, or -1 when no row has that type.
     */
    private int findFirstPositionOfViewType(int viewType) {
        for (int i = 0; i < getCount(); i++) {
            if (getItemViewType(i) == viewType) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Emits one type-2 row per video and never a load-more row; further video pages arrive through
     * addVodItems instead.
     */
    private List<ListItem> vodItems(StreamingVideosResponse videosResponse) {
        List<ListItem> list = new ArrayList<>();
        for (StreamingVideosResponse.StreamingVideo video : videosResponse.streamingVideos) {
            list.add(new ListItem(2, video));
        }

        return list;
    }

    /**
     * Emits one type-2 row per stream, plus a trailing type-3 load-more row when metadata.last is
     * false. For example, 3 streams with last false give [2, 2, 2, 3].
     */
    private List<ListItem> liveItems(StreamingsResponse streamingsResponse) {
        List<ListItem> list = new ArrayList<>();
        for (StreamingsResponse.Streaming streaming : streamingsResponse.streamings) {
            list.add(new ListItem(2, streaming));
        }

        if (!streamingsResponse.metadata.last) {
            list.add(new ListItem(3, null));
        }

        return list;
    }

    public ListItem getItemAt(int position) {
        return items.get(position);
    }

    void setOnMoreClickListener(View.OnClickListener listener) {
        this.onMoreClickListener = listener;
    }

    /**
     * Discards all current rows and builds a fresh list, so it can be called again on reload
     * without duplicating rows.
     */
    void setHomeData(StreamingHomeResponse streamingHomeResponse, StreamingListFragment.SortOrder sortOrder) {
        this.sortOrder = sortOrder;

        items.clear();

        List<ListItem> homeItems = new ArrayList<>();
        switch (mode) {
            case ALL_STREAMING:
                // live
                int liveCount = streamingHomeResponse.live.metadata.totalCount;
                // The subtitle uses totalCount rather than the page size. With totalCount 25 and a
                // page of 10 streams, it shows the formatted 25, followed by 10 rows and a
                // load-more row if the page is not the last.
                if (liveCount == 0) {
                    homeItems.add(new ListItem(0, GlinkSdk.getString(R.string.live_inprogress)));
                    homeItems.add(new ListItem(6, null));
                } else {
                    String liveSubtitle = GlinkSdk.getString(R.string.live_inprogress) + " " + TextFormatter.formatCount(context, liveCount);
                    homeItems.add(new ListItem(0, liveSubtitle));
                    homeItems.addAll(liveItems(streamingHomeResponse.live));
                }

                // popular streamer
                StreamingHomeResponse.StreamingMembers popularStreamer = streamingHomeResponse.popularStreamer;
                // The section appears only when the list is non-null and non-empty, and the whole
                // streamer list becomes a single type-5 row shown as a horizontal strip.
                if (popularStreamer != null && !popularStreamer.streamers.isEmpty()) {
                    homeItems.add(new ListItem(4, GlinkSdk.getString(R.string.live_popular_streamer)));
                    homeItems.add(new ListItem(5, popularStreamer.streamers));
                }

                // vod
                int vodCount = streamingHomeResponse.vod.metadata.totalCount;
                // Mirrors the live section, but the video rows never end in a load-more row.
                if (vodCount == 0) {
                    homeItems.add(new ListItem(1, GlinkSdk.getString(R.string.live_end)));
                    homeItems.add(new ListItem(6, null));
                } else {
                    String vodSubtitle = GlinkSdk.getString(R.string.live_end) + " " + TextFormatter.formatCount(context, vodCount);
                    homeItems.add(new ListItem(1, vodSubtitle));
                    homeItems.addAll(vodItems(streamingHomeResponse.vod));
                }
                break;
            case PROFILE_STREAMING:
                // The profile list always starts with a type-8 message row. Its text depends only
                // on whether the live page is empty.
                if (streamingHomeResponse.live.streamings.isEmpty()) {
                    homeItems.add(new ListItem(8, context.getString(R.string.empty_live_message)));
                } else {
                    homeItems.add(new ListItem(8, context.getString(R.string.on_live_message)));
                }

                // When the response reports empty, the list ends after the message row and a
                // profile-empty row, with no divider or items.
                if (streamingHomeResponse.isEmpty()) {
                    homeItems.add(new ListItem(7, null));
                    break;
                }

                // The divider row separating the message from the items is added only in
                // landscape.
                if (GlinkSdk.isLandscape()) {
                    homeItems.add(new ListItem(9, null));
                }

                // live
                homeItems.addAll(liveItems(streamingHomeResponse.live));

                // vod
                homeItems.addAll(vodItems(streamingHomeResponse.vod));
                break;
        }

        items.addAll(homeItems);
        notifyDataSetChanged();
    }

    void addVodItems(StreamingVideosResponse videosResponse) {
        // Appending at items.size() puts the new videos after every existing row. In both modes
        // the video rows come last, so the appended rows continue that section.
        items.addAll(items.size(), vodItems(videosResponse));
        notifyDataSetChanged();
    }

    void replaceLoadMore(StreamingsResponse streamingsResponse) {
       // Only liveItems creates type-3 rows, so the first one found is the live section's
       // load-more button.
       int position = findFirstPositionOfViewType(3);
        // If no load-more row is present, the response is ignored and the list does not change.
        if (position != -1) {
            // The load-more row is removed and the next live page is inserted at the same index.
            // That page brings its own load-more row if it is not the last. For example, [0, 2, 2,
            // 3, 1, ...] becomes [0, 2, 2, 2, 2, 3, 1, ...] after a non-final page of two streams.
            items.remove(position);
            items.addAll(position, liveItems(streamingsResponse));
            notifyDataSetChanged();
        }
    }

    void setOnRecentSortClickListener(View.OnClickListener listener) {
        this.onRecentSortClickListener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not follow a given stream or video once the list is
        // rebuilt.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemAt(position).viewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0:
            case 1:
            case 4:
                // ListView only hands back a convertView created for the same view type, so an
                // existing view already has the layout this row type needs.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_streamings_subtitle, parent, false);
                }

                String subtitle = (String) getItemAt(position).data;
                TextView subtitleView = (TextView) convertView.findViewById(R.id.subtitle);
                subtitleView.setText(subtitle);

                View divider = convertView.findViewById(R.id.divider);
                // In landscape the divider gets a 16dp first margin; the other three margins are
                // passed as -1.
                DisplayUtil.setMargins(divider,
                        GlinkSdk.isLandscape() ? DisplayUtil.dpToPx(16.0F) : -1,
                        -1, -1, -1);

                TextView orderView = (TextView) convertView.findViewById(R.id.streaming_order);
                // Types 0, 1 and 4 share the subtitle layout. Type 4 hides the divider, type 1
                // shows the sort label, and type 0 hides the sort label.
                if (viewType == 4) {
                    divider.setVisibility(View.INVISIBLE);
                } else if (viewType == 1) {
                    orderView.setVisibility(View.VISIBLE);

                    String order = GlinkSdk.getString(R.string.search_recent);
                    // Any sort order other than NEWEST or VIEWS keeps the "recent" label set just
                    // above.
                    switch (sortOrder) {
                        case NEWEST:
                            order = GlinkSdk.getString(R.string.search_recent);
                            break;
                        case VIEWS:
                            order = GlinkSdk.getString(R.string.live_vod_sort_viewcount);
                            break;
                        default:
                            break;
                    }
                    orderView.setText(order);
                    // The listener is attached only when set; otherwise the label keeps whatever
                    // click listener it already had.
                    if (onRecentSortClickListener != null) {
                        orderView.setOnClickListener(onRecentSortClickListener);
                    }
                } else {
                    orderView.setVisibility(View.GONE);
                }
                break;
            case 7:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_streamings_profile_empty, parent, false);
                    TextView emptyView = (TextView) convertView.findViewById(R.id.live_empty_text);
                    // The top padding is computed once, when the row is inflated. It is the
                    // parent's height divided by 12 in landscape or by 4 in portrait, plus 20dp.
                    // For example, a portrait parent 1200px high gives 300px plus 20dp.
                    emptyView.setPadding(0, (GlinkSdk.isLandscape() ? parent.getHeight() / 12 : parent.getHeight() / 4) + DisplayUtil.dpToPx(20.0F), 0, 0);
                }
                break;
            case 8:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_streamings_live_message, parent, false);
                }

                TextView messageView = (TextView) convertView.findViewById(R.id.text);
                Object messageObj = getItemAt(position).data;
                if (messageObj instanceof String) {
                    // The message string is parsed as HTML, so markup in the resource is rendered
                    // rather than shown as text.
                    messageView.setText(Html.fromHtml((String) messageObj));
                }
                break;
            case 5:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_streamings_popular_streamers, parent, false);
                }

                // The holder is cached in the view's tag, so its RecyclerView setup happens once
                // per inflated row and recycled rows only rebind the data.
                PopularStreamersHolder holder = (PopularStreamersHolder) convertView.getTag();
                if (holder == null) {
                    holder = new PopularStreamersHolder(context, convertView);
                    convertView.setTag(holder);
                }

                List<StreamingHomeResponse.Streamer> streamers = (List<StreamingHomeResponse.Streamer>) getItemAt(position).data;
                holder.setStreamers(streamers);
                break;
            case 2:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_streamings_streaming, parent, false);
                }

                // The holder is cached in the tag like the popular-streamers row. The runtime
                // class of the data then chooses between live and video binding.
                StreamingViewHolder itemHolder = (StreamingViewHolder) convertView.getTag();
                if (itemHolder == null) {
                    itemHolder = new StreamingViewHolder(convertView);
                    convertView.setTag(itemHolder);
                }

                Object data = getItemAt(position).data;
                if (data instanceof StreamingsResponse.Streaming) {
                    itemHolder.bindLive(context, (StreamingsResponse.Streaming) data);
                } else if (data instanceof StreamingVideosResponse.StreamingVideo) {
                    itemHolder.bindVod(context, (StreamingVideosResponse.StreamingVideo) data);
                }
                break;
            case 9:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_streamings_divider, parent, false);
                }

                break;
            case 6:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_streamings_empty, parent, false);
                }
                break;
            case 3:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_streamings_load_more, parent, false);
                }

                View buttonView = convertView.findViewById(R.id.load_more);
                // The listener is set on every draw, so a null listener clears any click handling
                // left on the button.
                buttonView.setOnClickListener(onMoreClickListener);

                break;
            default:
                throw new IllegalStateException("지원하지 않는 view type 입니다.");
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // This must exceed the largest viewType used above, which is 9.
        return 10;
    }

}
