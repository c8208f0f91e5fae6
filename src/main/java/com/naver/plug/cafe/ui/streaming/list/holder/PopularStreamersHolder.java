/*
 * Shows the popular-streamers row as a horizontally scrolling RecyclerView of streamer nicknames
 * and profile pictures. The holder is built once per row view: it gives the RecyclerView a
 * horizontal LinearLayoutManager and its own adapter. setStreamers then replaces the adapter's
 * list and refreshes it. Each item is inflated on demand and bound by looking up its views, with
 * Glide loading the profile image.
 */
package com.naver.plug.cafe.ui.streaming.list.holder;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.streaming.StreamingHomeResponse;

import java.util.ArrayList;
import java.util.List;

public class PopularStreamersHolder {

    private static class PopularStreamersAdapter extends RecyclerView.Adapter {

        private List<StreamingHomeResponse.Streamer> streamers;
        private Context context;

        public PopularStreamersAdapter(Context context) {
            this.context = context;
            streamers = new ArrayList<>();

        }

        /**
         * Clears and then copies the given elements into the adapter's own list, so the caller
         * keeps its list. The caller must then notify the adapter, which setStreamers below does.
         */
        public void setStreamers(List<StreamingHomeResponse.Streamer> streamers) {
            this.streamers.clear();
            this.streamers.addAll(streamers);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass. It caches
            // no child views, so onBindViewHolder looks them up on every bind.
            return new RecyclerView.ViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_streamings_popular_streamer, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            StreamingHomeResponse.Streamer streamer = streamers.get(position);
            ((TextView) holder.itemView.findViewById(R.id.streamer_nickname)).setText(streamer.nickName);
            // Shows the default profile drawable until the image loads.
            Glide.with(context).load(streamer.profileImageUrl)
                    .placeholder(R.drawable.cf_img_pfdefault)
                    .into((ImageView) holder.itemView.findViewById(R.id.streamer_profile));
        }

        @Override
        public int getItemCount() {
            return streamers.size();
        }

    }

    private final RecyclerView recyclerView;
    private final PopularStreamersAdapter adapter;

    public PopularStreamersHolder(Context context, View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.popular_streamers);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new PopularStreamersAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    public void setStreamers(List<StreamingHomeResponse.Streamer> streamers) {
        adapter.setStreamers(streamers);
        // A full refresh, since the whole list may have changed.
        adapter.notifyDataSetChanged();
    }

}
