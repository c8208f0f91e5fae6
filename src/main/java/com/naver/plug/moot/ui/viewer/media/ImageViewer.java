/*
 * Shows one image page. bind loads the image through Glide when the page is visible and stops a
 * running GIF when it is not. A failed load shows the error view, and its retry button binds the
 * same data again. When the root view is a DragView, zoom changes reach it through
 * ScaleChangeListener, which reads photoView and scaleListener. release cancels the load, frees
 * the bitmap and removes that zoom link.
 */
package com.naver.plug.moot.ui.viewer.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.widget.dragviewer.DragView;
import com.naver.plug.cafe.ui.widget.photoview.PhotoView;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.ui.viewer.MediaViewerEvents;
import com.naver.plug.moot.common.ImageType;
import com.naver.plug.moot.common.UrlBuilder;

public class ImageViewer implements MediaViewer {

	private static final String TAG = ImageViewer.class.getSimpleName();

	/**
	 * Package-visible so ScaleChangeListener can read the current scale.
	 */
	final PhotoView photoView;
	private final View view;
	private final View errorView;
	private final View retryView;
	/**
	 * Set only when the root view is a DragView; release sets it back to null, and
	 * ScaleChangeListener checks for null before forwarding.
	 */
	ScaleListener scaleListener;

	public ImageViewer(View view) {
		this.view = view;
		this.errorView = view.findViewById(R.id.viewer_error_view);
		this.retryView = view.findViewById(R.id.retry);
		GlinkSdk.getTheme().applyCompactStyle(retryView, true);

		this.photoView = (PhotoView) view.findViewById(R.id.full_image);
		photoView.setOnViewTapListener(ViewTapListener.getInstance());

		// Only a DragView root gets zoom updates; other roots get no scale listener on the photo
		// view.
		if (view instanceof DragView) {
			scaleListener = (DragView) view;
			photoView.setOnScaleChangeListener(ScaleChangeListener.create(this));
		}
	}

	private void showImage(Context context, MootResponses.MootMediaResponse.Data data) {
		// The error view is hidden first, so a retry that succeeds does not leave the old error
		// showing.
		errorView.setVisibility(View.GONE);
		String imageUrl = UrlBuilder.build(data.postImage.content.imageUrl, ImageType.VIEWER_IMAGE);

		// SOURCE caches the downloaded original, and dontTransform keeps Glide from resizing it
		// before it reaches the PhotoView.
		Glide.with(context)
				.load(imageUrl)
				.dontAnimate()
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.dontTransform()
				.listener(new RequestListener<String, GlideDrawable>() {
					@Override
					public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
						// A failed load shows the error view, whose retry binds the page again.
						errorView.setVisibility(View.VISIBLE);
						return false;
					}

					@Override
					public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
						return false;
					}
				})
				.into(photoView);
	}

	/**
	 * Frees the bitmap behind a plain BitmapDrawable and detaches that drawable; other drawable
	 * types are only cleared from the view. Any exception is logged and swallowed, so release
	 * still finishes.
	 */
	private static void recycleImage(ImageView imageView) {
		try {
			if (imageView != null) {
				Drawable drawable = imageView.getDrawable();
				if (drawable instanceof BitmapDrawable) {
					Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
					if (bitmap != null) {
						bitmap.recycle();
					}
					drawable.setCallback(null);
				}
				// The view is emptied after recycling so it never draws the recycled bitmap.
				imageView.setImageDrawable(null);
			}
		} catch (Exception e) {
			Log.d(TAG, "", e);
		}
	}

	private void stopGif() {
		if (photoView.getDrawable() instanceof GifDrawable) {
			((GifDrawable) photoView.getDrawable()).stop();
		}
	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	public void bind(Context context, MediaViewerEvents.ViewType viewType, MootResponses.MootMediaResponse.Data data, boolean isVisible) {
		// When visible, the image loads only if the response has image content. When hidden, any
		// GIF is stopped so off-screen pages do not animate.
		if (isVisible) {
			if (data.postImage != null && data.postImage.content != null)
				showImage(context, data);
			retryView.setOnClickListener(RetryClickListener.create(this, context, viewType, data));
		} else {
			stopGif();
		}
	}

	@Override
	public void release() {
		// The Glide request is cleared before recycling, so a late result cannot be drawn into the
		// view after it is emptied.
		stopGif();
		Glide.clear(photoView);
		recycleImage(photoView);
		photoView.setOnScaleChangeListener(null);
		scaleListener = null;
	}

	/**
	 * Receives the PhotoView's current overall scale, not the factor of a single gesture.
	 */
	public interface ScaleListener {
		void onScaleChanged(float scaleFactor);
	}
}
