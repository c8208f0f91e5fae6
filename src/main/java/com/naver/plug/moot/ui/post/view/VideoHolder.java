/*
 * Lays out a video thumbnail card inside an article. bind sizes the card and its gradient overlay
 * from the screen's content width, loads a thumbnail with Glide, and sets a tap to open the media
 * viewer through VideoClickListener. While a load is in flight the image view carries the
 * requested URL as a tag, which the request listener clears once the load succeeds or fails.
 */
package com.naver.plug.moot.ui.post.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.write.model.VideoAttachment;
import com.naver.plug.cafe.util.DisplayUtil;
import com.naver.plug.moot.common.UrlBuilder;
import com.naver.plug.moot.ui.article.ArticleFragment;
import com.naver.plug.moot.ui.article.ArticleViewData;

public class VideoHolder {
    private final View itemView;
    private final ImageView videoLog;
    private final View gradient;

    public VideoHolder(View itemView) {
        this.itemView = itemView;
        videoLog = (ImageView) itemView.findViewById(R.id.video_log);
        gradient = itemView.findViewById(R.id.video_gradient);
    }

    /**
     * bind uses the result as the card height. Two item margins are subtracted from the content
     * width and 0.56 of the rest is kept, truncated: with a content width of 1080 and a margin of
     * 16, (1080 - 32) * 0.56 = 586.88, giving 586.
     */
    private int getVideoWidth(Context context) {
        int margin = (int) (2 * context.getResources().getDimension(R.dimen.article_media_item_margin));
        return (int) ((GlinkSdk.getScreenLayout().getContentWidth() - margin) * 0.56);
    }

    public void bind(final ArticleFragment fragment, VideoAttachment data, final ArticleViewData article) {

        if (fragment == null) {
            return;
        }

        int height = getVideoWidth(fragment.getContext());
        DisplayUtil.setSize(itemView, ViewGroup.LayoutParams.MATCH_PARENT, height);
        // The gradient gets half the card height, 293 in the example above, with integer division
        // dropping any remainder.
        DisplayUtil.setSize(gradient, ViewGroup.LayoutParams.MATCH_PARENT, height / 2);

        // An empty URI string skips the thumbnail load entirely, but the click listener below is
        // still attached with the empty string.
        String url = data.videoUri.toString();
        if (!TextUtils.isEmpty(url)) {
            // The tag is set before the load starts so it is present for the whole request.
            videoLog.setTag(R.id.glide_image_url_tag, url);
            String thumb = UrlBuilder.build(url);
            Glide.with(fragment.getContext())
                    .load(thumb)
                    .dontAnimate()
                    .listener(new RequestListener<String, GlideDrawable>() {
                        // Both callbacks only clear the tag and return false, which leaves Glide
                        // to place the image or handle the failure on the target as usual.
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            videoLog.setTag(R.id.glide_image_url_tag, null);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            videoLog.setTag(R.id.glide_image_url_tag, null);
                            return false;
                        }
                    })
                    .into(videoLog);
        }

        // The raw video URL string, not the built thumbnail URL, is what the viewer receives.
        videoLog.setOnClickListener(VideoClickListener.create(fragment, article, url));
    }
}
