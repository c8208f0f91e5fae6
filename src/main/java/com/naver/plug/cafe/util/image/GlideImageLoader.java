/*
 * Static helpers that load images into an ImageView with Glide. They differ in placeholder and
 * shaping: a plain load that caches the original and applies no transform, a centre-cropped bitmap
 * made circular through RoundedBitmapDrawable, and a load through CircleTransform. Two string
 * tests check for a GIF extension and for the configured cafe image host.
 */
package com.naver.plug.cafe.util.image;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.moot.ui.profile.CircleTransform;

public class GlideImageLoader {
    public static void loadImage(ImageView imageView, String overlayUrl) {
        // Null is swapped for an empty string, so load always receives a String.
        overlayUrl = overlayUrl == null ? "" : overlayUrl;
        Glide.with(imageView.getContext())
                .load(overlayUrl)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .dontTransform()
                .placeholder(R.drawable.pl_img_thumb_none)
                .into(imageView);
    }

    public static boolean isGif(String url) {
        // Matches only lower-case ".gif" or upper-case ".GIF" anywhere in the string, so
        // "a.gif?x=1" counts but ".Gif" does not.
        return url != null && (url.contains(".gif") || url.contains(".gif".toUpperCase()));
    }

    /**
     * True for an absolute URL on the cafe image host (hosts_phinf), which is used as it is.
     */
    public static boolean isCafeImageUrl(String url) {
        String host = GlinkSdk.getConfig().hosts.phinfHost;
        // When the configured host has no host part, for example a bare name without a scheme, the
        // raw string is matched instead; a null or empty host setting gives false.
        return url != null && !TextUtils.isEmpty(host) && url.startsWith("http") && url.contains(Uri.parse(host).getHost() == null ? host : Uri.parse(host).getHost());
    }

    /**
     * Loads as a bitmap and center-crops it. The result is wrapped as a circular RoundedBitmapDrawable and set only while the
     * view still has a context.
     */
    public static void loadRoundedImage(final ImageView imageView, String url) {
        Glide.with(imageView.getContext())
                .load(url)
                .asBitmap()
                .placeholder(R.drawable.cf_img_pfdefault)
                .centerCrop()
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        if (imageView.getContext() != null) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(imageView.getContext().getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            setDrawable(circularBitmapDrawable);
                        }
                    }
                });
    }

    public static void loadCircleImage(final ImageView imageView, String url) {
        Glide.with(imageView.getContext())
                .load(url)
                .placeholder(R.drawable.cf_img_pfdefault)
                .transform(new CircleTransform(imageView.getContext()))
                .into(imageView);
    }
}
