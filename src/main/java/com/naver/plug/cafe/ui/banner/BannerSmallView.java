/*
 * Small banner, used as a list row of view type 1 in BannersFragment. Its height is derived from
 * the main banner height, and its image is loaded with fitCenter. A tap posts a BannerClick with
 * position 1.
 */
package com.naver.plug.cafe.ui.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.api.Responses.BannersResponse.HomeBanner;
import com.naver.plug.cafe.ui.widget.SmallTouchView;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.moot.common.ImageType;
import com.naver.plug.moot.common.UrlBuilder;

public class BannerSmallView extends AbsBanner {
    private View rootView;
    private ImageView bannerImage;

    public BannerSmallView(Context context) {
        super(context);
    }

    public BannerSmallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerSmallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * For moot, picks the small-banner ImageType by the current orientation; otherwise the URL is
     * returned unchanged.
     */
    @Override
    protected String resolveImageUrl(String url) {
        if (GlinkSdk.isMoot()) {
            if (GlinkSdk.isLandscape()) {
                return UrlBuilder.build(url, ImageType.MEIDA_BANNER_LANDSCAPE_SMALL);
            } else {
                return UrlBuilder.build(url, ImageType.MEIDA_BANNER_PORTRAIT_SMALL);
            }
        } else {
            return url;
        }
    }

    @Override
    protected View createBannerView(LayoutInflater inflater, Context context) {
        rootView = inflater.inflate(R.layout.item_home_banner, this, false);
        // Small banners take a fixed fraction of the main banner height.
        rootView.getLayoutParams().height = (int) (GlinkSdk.getScreenLayout().bannerHeight * 0.2662);

        bannerImage = (ImageView) rootView.findViewById(R.id.image);

        return rootView;
    }

    @Override
    protected void bindBanner(final HomeBanner banner, final Context context) {
        String imageUrl = resolveImageUrl(banner.imageUrl);

        // fitCenter scales the whole image to fit inside the view, while the other two banners
        // crop it with centerCrop.
        Glide.with(context)
            .load(imageUrl)
            .fitCenter()
            .into(bannerImage);

        // Replaced on every bind, so a row recycled by the list posts the banner it currently
        // shows.
        setSmallClickListener(new SmallTouchView.OnSmallClickListener() {
            @Override
            public void onSmallClick() {
                EventBus.post(new BannerClick(banner, 1));
            }
        });
    }
}
