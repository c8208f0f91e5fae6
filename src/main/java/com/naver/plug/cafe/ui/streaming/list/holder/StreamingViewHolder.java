/*
 * Caches the child views of one streaming row and fills them for either a live broadcast or a
 * recorded video. Both bind methods set the visibility or content of every cached view, including
 * the play time, live icon, encoding badge, play overlay and the icons beside the counts. A row
 * recycled from live to video, or the other way round, therefore keeps nothing from its previous
 * binding. Thumbnails go through loadThumbnail, which keeps the image hidden until Glide delivers
 * the new bitmap.
 */
package com.naver.plug.cafe.ui.streaming.list.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.streaming.StreamingVideosResponse;
import com.naver.plug.cafe.api.streaming.StreamingsResponse;
import com.naver.plug.cafe.util.DateFormatter;
import com.naver.plug.cafe.util.TextFormatter;
import com.naver.plug.cafe.util.TimeFormatter;

import java.util.concurrent.TimeUnit;

public class StreamingViewHolder {

    private final ImageView thumbnailImage;
    private final ImageView liveIcon;
    private final TextView playTimeText;
    private final TextView nicknameText;
    private final TextView titleText;
    private final TextView viewCountText;
    private final TextView likeCountText;
    private final View encodingView;
    private final View playThumbView;


    public StreamingViewHolder(View view) {
        this.thumbnailImage = (ImageView) view.findViewById(R.id.streaming_thumbnail);
        this.liveIcon = (ImageView) view.findViewById(R.id.live_icon);
        this.playTimeText = (TextView) view.findViewById(R.id.play_time);
        this.nicknameText = (TextView) view.findViewById(R.id.streamer_nickname_time);
        this.titleText = (TextView) view.findViewById(R.id.streaming_title);
        this.viewCountText = (TextView) view.findViewById(R.id.view_count);
        this.likeCountText = (TextView) view.findViewById(R.id.like_count);
        this.encodingView = view.findViewById(R.id.live_encoding);
        this.playThumbView = view.findViewById(R.id.play_thumb);
    }

    private void loadThumbnail(Context context, String url) {
        // Hiding the image first stops a recycled row from showing its previous thumbnail while
        // the new one loads. If loading fails, the image stays hidden.
        thumbnailImage.setVisibility(View.INVISIBLE);

        Glide.with(context)
                .load(url)
                .asBitmap()
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        // Returning false from both callbacks lets Glide carry on with its normal
                        // handling, including putting the bitmap into the ImageView.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        thumbnailImage.setVisibility(View.VISIBLE);
                        return false;
                    }
                })
                .into(thumbnailImage);
    }

    public void bindVod(Context context, StreamingVideosResponse.StreamingVideo streamingVideo) {
        loadThumbnail(context, streamingVideo.thumbnailImage);

        playTimeText.setVisibility(View.VISIBLE);
        // playTime is in seconds and is converted to milliseconds before formatting, so 90 seconds
        // becomes 90000.
        playTimeText.setText(TimeFormatter.formatPlayTime((int) (streamingVideo.playTime * TimeUnit.SECONDS.toMillis(1))));

        liveIcon.setVisibility(View.GONE);

        titleText.setText(streamingVideo.title);

        viewCountText.setText(TextFormatter.formatCount(context, streamingVideo.viewCount, Integer.MAX_VALUE));
        likeCountText.setText(TextFormatter.formatCount(context, streamingVideo.videoLikeCount, Integer.MAX_VALUE));

        // The encoding badge stays visible until the video reports that it is encoded.
        encodingView.setVisibility(streamingVideo.encoded? View.GONE : View.VISIBLE);
        playThumbView.setVisibility(View.VISIBLE);

        // Video rows add the creation date after the nickname, separated by a middle dot; live
        // rows show the nickname alone.
        nicknameText.setText(streamingVideo.nickName + " · " + DateFormatter.formatDate(streamingVideo.createDateTime));
        // The same TextViews serve both row kinds, so the count icons are reset on every bind.
        viewCountText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cf_icon_vod_play_s, 0, 0, 0);
        likeCountText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cf_icon_like_3_s, 0, 0, 0);
    }

    public void bindLive(Context context, StreamingsResponse.Streaming streaming) {
        loadThumbnail(context, streaming.thumbnailImage);

        playTimeText.setVisibility(View.GONE);

        liveIcon.setVisibility(View.VISIBLE);

        nicknameText.setText(streaming.nickName);

        titleText.setText(streaming.title);

        viewCountText.setText(TextFormatter.formatCount(context, streaming.viewCount, Integer.MAX_VALUE));
        likeCountText.setText(TextFormatter.formatCount(context, streaming.likeCount, Integer.MAX_VALUE));

        encodingView.setVisibility(View.GONE);
        playThumbView.setVisibility(View.GONE);

        viewCountText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cf_icon_liveread_s, 0, 0, 0);
        likeCountText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cf_icon_dublelike_3_s, 0, 0, 0);
    }

}
