/*
 * Shows one image attachment in an article list row: a still bitmap in imageView and, for animated
 * attachments, a play button that swaps in a GIF loaded on demand. bind works out a display size
 * from the attachment's pixel size, the content width and the orientation, and applies it to both
 * image views. It then loads the still with Glide and sets the click listeners. Tapping the play
 * view reaches loadGif through GifPlayClickListener, which first resets the other
 * ArticleImageHolder rows visible in the ListView. resetView brings a row back to its still state,
 * and isGif decides whether the play button shows.
 */
package com.naver.plug.cafe.ui.article.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.article.ArticleFragment;
import com.naver.plug.cafe.ui.article.ArticleViewData;
import com.naver.plug.cafe.ui.write.model.ImageAttachment;

public class ArticleImageHolder {

    // Largest size allowed for either side of a loaded image.
    private static final int MAX_MEDIA_WIDTH = 4096;
    // Reference widths that an attachment's width is scaled against.
    private static final int ATTACHMENT_SIZE_LANDSCAPE_WIDTH = 540;
    private static final int ATTACHMENT_SIZE_PORTRAIT_WIDTH = 360;

    private ImageView imageView;
    private ImageView gifImageView;
    private ImageView gifPlayView;
    private ProgressBar gifProgressBar;

    /**
     * Set in bind and read later by the Glide callbacks and resetView to decide whether the play
     * button is shown.
     */
    private boolean isGif;

    public ArticleImageHolder(View parentView) {
        imageView = (ImageView) parentView.findViewById(R.id.image_view);
        gifImageView = (ImageView) parentView.findViewById(R.id.gif_image_view);
        gifPlayView = (ImageView) parentView.findViewById(R.id.gif_play);
        gifProgressBar = (ProgressBar) parentView.findViewById(R.id.gif_progress_bar);
    }

    /**
     * Keeps both sides at or below MAX_MEDIA_WIDTH by cutting each side by the same fraction, so
     * the aspect ratio holds apart from truncation. Example: 8192x4096 gives rate (8192-4096)/8192
     * = 0.5, so the result is 4096x2048.
     */
    private Pair<Integer, Integer> fitToMaxSize(int width, int height) {
        if (width <= MAX_MEDIA_WIDTH && height <= MAX_MEDIA_WIDTH) {
            return Pair.create(width, height);
        } else {
            float reductionRate =
                    (float) (Math.max(width, height) - MAX_MEDIA_WIDTH)
                            / Math.max(width, height);
            return Pair.create(width - (int) (width * reductionRate),
                    height - (int) (height * reductionRate));
        }
    }

    /**
     * Attachments wider than the reference width (540 landscape, 360 portrait) fill maxWidth, and
     * narrower ones get the same fraction of it. Height keeps the attachment's aspect ratio.
     * Example: portrait, maxWidth 1032 and a 180x90 attachment give 1032*180/360 = 516 wide and
     * 516*90/180 = 258 high. Dividing by the attachment width relies on bind rejecting widths of
     * zero or less.
     */
    private Pair<Integer, Integer> computeImageSize(Context context, ImageAttachment attachment) {
        int relativeWidth;
        if (GlinkSdk.isLandscape()) {
            relativeWidth = ATTACHMENT_SIZE_LANDSCAPE_WIDTH;
        } else {
            relativeWidth = ATTACHMENT_SIZE_PORTRAIT_WIDTH;
        }

        // Twice the item margin, one for each side of the row, is taken off the content width.
        int margin = (int) (context.getResources().getDimension(R.dimen.article_media_item_margin) * 2);
        int maxWidth = GlinkSdk.getScreenLayout().getContentWidth() - margin;
        int resultWidth = attachment.getWidth() > relativeWidth ? maxWidth : maxWidth * attachment.getWidth() / relativeWidth;
        int resultHeight = resultWidth * attachment.getHeight() / attachment.getWidth();

        return fitToMaxSize(resultWidth, resultHeight);
    }

    /**
     * Changes the view's current LayoutParams and sets them again, so the new size is requested on
     * the next layout pass.
     */
    private void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Only the ListView's attached children are checked. Rows whose tag is a different
     * ArticleImageHolder go back to their still state, which stops any GIF they show. Rows with no
     * tag or another tag type are left alone.
     */
    private void resetOtherHolders(ListView listView) {
        for (int i = 0; i < listView.getChildCount(); i++) {
            View item = listView.getChildAt(i);
            if (item != null && item.getTag() instanceof ArticleImageHolder) {
                ArticleImageHolder holder = (ArticleImageHolder) item.getTag();
                if (this != holder) {
                    holder.resetView();
                }
            }
        }
    }

    /**
     * The still stays visible under a spinner while the GIF loads into the hidden gifImageView at
     * the same size. The memory cache is skipped and only the source is cached on disk. On success
     * the still and spinner hide and the GIF shows; on failure resetView restores the still and
     * the play button. Both callbacks return false, so Glide still does its own handling of the
     * target.
     */
    final void loadGif(ArticleFragment fragment, ImageAttachment attachment, int width, int height) {
        // Runs first so that starting one GIF stops any other that is playing in a visible row.
        resetOtherHolders(fragment.getListView());

        imageView.setVisibility(View.VISIBLE);
        gifImageView.setVisibility(View.GONE);
        gifPlayView.setVisibility(View.GONE);
        gifProgressBar.setVisibility(View.VISIBLE);

        Glide.with(fragment.getContext()).load(attachment.getViewerImageUri()).asGif()
                .dontAnimate().dontTransform().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.SOURCE).override(width, height)
                .listener(new RequestListener<Uri, GifDrawable>() {
                    @Override
                    public boolean onException(Exception e, Uri model, Target<GifDrawable> target,
                                               boolean isFirstResource) {
                        return onGifFailed(e, model, target, isFirstResource);
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Uri model,
                                                   Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return onGifReady(resource, model, target, isFromMemoryCache, isFirstResource);
                    }

                    private boolean onGifReady(GifDrawable resource, Uri model, Target<GifDrawable> target,
                                               boolean isFromMemoryCache, boolean isFirstResource) {
                        imageView.setVisibility(View.GONE);
                        gifImageView.setVisibility(View.VISIBLE);
                        gifPlayView.setVisibility(View.GONE);
                        gifProgressBar.setVisibility(View.GONE);
                        return false;
                    }

                    private boolean onGifFailed(Exception e, Uri model, Target<GifDrawable> target,
                                                boolean isFirstResource) {
                        resetView();
                        return false;
                    }
                }).into(gifImageView);
    }

    /**
     * Glide.clear cancels any GIF request or playback on gifImageView before the still is shown
     * again. The play button returns only when the last bound attachment was a GIF.
     */
    public void resetView() {
        Glide.clear(gifImageView);
        imageView.setVisibility(View.VISIBLE);
        gifImageView.setVisibility(View.GONE);
        gifPlayView.setVisibility(isGif ? View.VISIBLE : View.GONE);
        gifProgressBar.setVisibility(View.GONE);
    }

    /**
     * Returns without changing the views when the fragment is null or the attachment has no
     * positive size, so computeImageSize never divides by zero.
     */
    public void bind(ArticleFragment fragment, ImageAttachment attachment, ArticleViewData listener) {
        if (fragment == null || attachment.getWidth() <= 0 || attachment.getHeight() <= 0) {
            return;
        }


        isGif = attachment.isGif();

        Pair<Integer, Integer> size = computeImageSize(fragment.getContext(), attachment);

        int width = size.first;
        int height = size.second;

        setViewSize(imageView, width, height);
        setViewSize(gifImageView, width, height);

        gifPlayView.setVisibility(View.GONE);
        // The listener captures width and height, so a later GIF load uses exactly the still
        // image's display size.
        gifPlayView.setOnClickListener(GifPlayClickListener.create(this, fragment, attachment, width, height));


        String imageUrl = attachment.getArticleImageUri().toString();

        // The tag holds the URL only while a request for it is running, because both callbacks
        // clear it. Binding the same URL again during loading therefore starts no second request,
        // while a bind after the load or a failure loads again.
        if (!TextUtils.equals(imageUrl, (String) imageView.getTag(R.id.glide_image_url_tag))) {
            imageView.setTag(R.id.glide_image_url_tag, imageUrl);
            Glide.with(fragment.getContext()).load(imageUrl).asBitmap()
                    .override(width, height)
                    .centerCrop().dontAnimate()
                    .listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target,
                                                   boolean isFirstResource) {
                            return onBitmapFailed(e, model, target, isFirstResource);
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model,
                                                       Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return onBitmapReady(resource, model, target, isFromMemoryCache, isFirstResource);
                        }

                        private boolean onBitmapReady(Bitmap resource, String model, Target<Bitmap> target,
                                                      boolean isFromMemoryCache, boolean isFirstResource) {
                            // Clearing the tag allows the next bind to load again. The play button
                            // appears only once the still is ready, so it never sits over an empty
                            // view.
                            imageView.setTag(R.id.glide_image_url_tag, null);
                            gifPlayView.setVisibility(isGif ? View.VISIBLE : View.GONE);
                            return false;
                        }

                        private boolean onBitmapFailed(Exception e, String model, Target<Bitmap> target,
                                                       boolean isFirstResource) {
                            // The play button stays hidden here because bind already set it to
                            // GONE before loading.
                            imageView.setTag(R.id.glide_image_url_tag, null);
                            return false;
                        }
                    }).into(imageView);
        }

        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(
                ImageClickListener.create(fragment, listener, attachment));

        // Clears any GIF left from an earlier bind of this reused row, so the row starts in the
        // still state.
        Glide.clear(gifImageView);
        gifImageView.setVisibility(View.GONE);
        gifImageView.setOnClickListener(
                GifImageClickListener.create(fragment, listener, attachment));

        gifProgressBar.setVisibility(View.GONE);
    }

}
