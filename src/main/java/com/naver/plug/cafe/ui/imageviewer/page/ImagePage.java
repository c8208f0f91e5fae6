/*
 * Shows one image in the viewer and handles its load, error and zoom states. The constructor finds
 * the views, wires the shared TapListener and, when the root is a DragView, a ScaleChangeForwarder
 * that reports zoom to it. show with showed true loads through Glide with progress and error
 * handling and binds retry to call show again. show with false stops a GIF and restores the
 * recorded scale. reset cancels the load, frees the bitmap and detaches scale forwarding.
 */
package com.naver.plug.cafe.ui.imageviewer.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.media.ImageItem;
import com.naver.plug.cafe.ui.imageviewer.ImageViewerIntent;
import com.naver.plug.cafe.ui.widget.dragviewer.DragView;
import com.naver.plug.cafe.ui.widget.photoview.PhotoView;
import com.naver.plug.cafe.ui.widget.progress.PlugProgressbar;
import com.naver.plug.cafe.util.event.EventBus;

public class ImagePage implements ViewerPage {

    private static final String TAG = ImagePage.class.getSimpleName();

    private final View rootView;

    private final View retryButton;

    private final PlugProgressbar progressBar;

    private final View errorView;

    /**
     * Package-private so ScaleChangeForwarder can read the current scale.
     */
    final PhotoView photoView;
    /**
     * Set only when the root view is a DragView; reset clears it, and after that scale changes are
     * no longer reported.
     */
    ScaleListener listener;
    /**
     * Scale captured when the image finished loading, restored when show is called with showed
     * false.
     */
    private float lastScale;

    public ImagePage(final View rootView) {
        this.rootView = rootView;
        progressBar = (PlugProgressbar) rootView.findViewById(R.id.full_image_progress);
        errorView = rootView.findViewById(R.id.viewer_error_view);
        retryButton = rootView.findViewById(R.id.retry);
        GlinkSdk.getTheme().applyCompactStyle(retryButton, true);
        photoView = (PhotoView) rootView.findViewById(R.id.full_image);
        photoView.setOnViewTapListener(TapListener.getInstance());
        // The root serves as the ScaleListener only when it is a DragView; any other root gets no
        // scale change listener at all.
        if (rootView instanceof DragView) {
            this.listener = (DragView) rootView;
            photoView.setOnScaleChangeListener(ScaleChangeForwarder.create(this));
        }
    }

    private void loadImage(final Context context, final ImageItem source) {
        // When the item should be hidden, its status message is shown with no retry and Glide is
        // never called; otherwise an error view left from an earlier attempt is hidden.
        if (source.shouldHide(true)) {
            showError(source.getStatusMessage(true), false);
            return;
        } else {
            errorView.setVisibility(View.GONE);
        }
        // Loads the logo URI without animation or transformation and keeps the source data in the
        // disk cache.
        Glide.with(context)
                .load(source.getLogoUri())
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .dontTransform()
                .listener(new RequestListener<Uri, GlideDrawable>() {
                    @Override
                    public boolean onException(final Exception e, final Uri model,
                            final Target<GlideDrawable> target, final boolean isFirstResource) {
                        // Returning false lets Glide continue with its own failure handling after
                        // the network error message and retry button are shown.
                        showError(context.getString(R.string.network_error), true);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(final GlideDrawable resource, final Uri model,
                            final Target<GlideDrawable> target, final boolean isFromMemoryCache,
                            final boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // Records the scale at load time as the baseline that show restores.
                        lastScale = photoView.getScale();
                        // Returning false lets Glide put the drawable into photoView.
                        return false;
                    }
                }).into(photoView);
    }

    private void showError(final String message, final boolean enableRetry) {
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        final TextView textView = (TextView) errorView.findViewById(R.id.message);
        textView.setText(message);
        retryButton.setVisibility(enableRetry ? View.VISIBLE : View.GONE);
        // Every error also posts View.VISIBLE on the event bus.
        EventBus.post(new ImageViewerIntent.VisibilityEvent(View.VISIBLE));
    }

    private void stopGif() {
        if (photoView.getDrawable() instanceof GifDrawable) {
            ((GifDrawable) photoView.getDrawable()).stop();
        }
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void show(Context context, ImageViewerIntent.AdType adType, ImageItem source, boolean showed) {
        // With showed true the page loads and rebinds retry to the current arguments, so a retry
        // repeats exactly this load. With false the image stays but GIF playback stops and zoom is
        // undone; for example, with lastScale 1.0 and a current scale of 2.5 it calls
        // setScale(1.0).
        if (showed) {
            loadImage(context, source);
            retryButton.setOnClickListener(RetryClickListener.create(this, context, adType, source));
        } else {
            stopGif();
            if (lastScale != photoView.getScale()) {
                photoView.setScale(lastScale);
            }
        }
    }

    @Override
    public void reset() {
        stopGif();
        // Cancels any pending load for photoView before the drawable is released.
        Glide.clear(photoView);
        clearImage(photoView);
        photoView.setOnScaleChangeListener(null);
        listener = null;
    }

    /**
     * A null view is ignored; any exception while freeing is logged at debug level and swallowed,
     * so reset goes on to detach the listener.
     */
    private static void clearImage(final ImageView imageView) {
        if (imageView == null) {
            return;
        }
        try {
            final Drawable oldDrawable = imageView.getDrawable();
            // Only a BitmapDrawable has its bitmap recycled and its callback cleared; any other
            // drawable is only detached from the view.
            if (oldDrawable instanceof BitmapDrawable) {
                final Bitmap oldBitmap = ((BitmapDrawable) oldDrawable).getBitmap();
                if (oldBitmap != null) {
                    oldBitmap.recycle();
                }
                oldDrawable.setCallback(null);
            }
            imageView.setImageDrawable(null);
        } catch (Exception e) {
            Log.d(TAG, "", e);
        }
    }

    /**
     * Receives the absolute scale read from photoView.getScale, not the per-gesture factor.
     */
    public interface ScaleListener {
        void onScaleChanged(final float scale);
    }
}
