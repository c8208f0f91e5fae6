/*
 * Sizes a video row and loads its logo image. bind sets the container height from the content
 * width and the gradient to half that height. It loads the logo URL with Glide unless a request
 * for that URL is already running, then puts a VideoClickListener on the logo view. The URL tag is
 * set before the load and cleared in both Glide callbacks.
 */
package com.naver.plug.cafe.ui.article.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.naver.plug.cafe.ui.article.ArticleFragment;
import com.naver.plug.cafe.ui.article.ArticleViewData;
import com.naver.plug.cafe.ui.write.model.VideoAttachment;
import com.naver.plug.cafe.util.DisplayUtil;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;

public class VideoItemHolder {

    private final View container;
    private final ImageView videoLogView;
    private final View gradientView;

    public VideoItemHolder(View container) {
        this.container = container;

        videoLogView = (ImageView) container.findViewById(R.id.video_log);
        gradientView = container.findViewById(R.id.video_gradient);
    }

    /**
     * Takes 0.56 of the content width minus both side margins, close to a 16:9 frame (9/16 =
     * 0.5625). Example: content width 1080 and margin 48 give 1032 * 0.56 = 577.92, truncated to
     * 577.
     */
    private int videoHeight(Context context) {
        int margin = (int) (context.getResources().getDimension(R.dimen.article_media_item_margin) * 2);
        return (int) ((GlinkSdk.getScreenLayout().getContentWidth() - margin) * 0.56);
    }

    public void bind(ArticleFragment fragment, VideoAttachment video, ArticleViewData listener) {
        // Without a fragment there is no context for sizing or Glide, so the views keep their
        // previous state.
        if (null == fragment) {
            return;
        }

        int videoHeight = videoHeight(fragment.getContext());
        DisplayUtil.setSize(container, -1, videoHeight);
        // The gradient covers half the row height, 288 for a 577 row.
        DisplayUtil.setSize(gradientView, -1, videoHeight / 2);

        String videologoUrl = video.getArticlelogoImage();

        // The tag equals the URL only while a request for it is running, so binding the row again
        // mid-load does not start a duplicate request.
        if (!TextUtils.equals(videologoUrl, (String) videoLogView.getTag(R.id.glide_image_url_tag))) {
            videoLogView.setTag(R.id.glide_image_url_tag, videologoUrl);
            Glide.with(fragment.getContext()).load(videologoUrl)
                    .dontAnimate()
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target,
                                                   boolean isFirstResource) {
                            return onVideoLogFailed(e, model, target, isFirstResource);
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model,
                                                       Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return onVideoLogReady(resource, model, target, isFromMemoryCache, isFirstResource);
                        }

                        private boolean onVideoLogReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                                        boolean isFromMemoryCache, boolean isFirstResource) {
                            // Clearing the tag on success and on failure lets the next bind load
                            // the logo again.
                            videoLogView.setTag(R.id.glide_image_url_tag, null);
                            return false;
                        }

                        private boolean onVideoLogFailed(Exception e, String model, Target<GlideDrawable> target,
                                                         boolean isFirstResource) {
                            videoLogView.setTag(R.id.glide_image_url_tag, null);
                            return false;
                        }
                    }).into(videoLogView);
        }

        // Set on every bind, even when the load is skipped, so a tap on a reused row opens the
        // video it now shows.
        videoLogView.setOnClickListener(VideoClickListener.create(fragment, listener, video));
    }
}
