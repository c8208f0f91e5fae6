/*
 * Main banner, used as a list row and as the single landscape main slot in BannersFragment. The
 * inflated layout takes its height from the screen layout's bannerHeight. Each bind shows or hides
 * the movie icon and gradient and sets the icon's margins and size. It then loads the image URL
 * straight into Glide with center cropping and makes a tap post a BannerClick with position 0.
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
import com.naver.plug.cafe.util.DisplayUtil;
import com.naver.plug.moot.common.ImageType;
import com.naver.plug.moot.common.UrlBuilder;

public class BannerMainView extends AbsBanner {
    private View rootView;
    private ImageView bannerImage;
    private View movieIcon;
    private View movieGradient;

    public BannerMainView(Context context) {
        super(context);
    }

    public BannerMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerMainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Same orientation switch as the full banner, but with the main-banner ImageType values.
     */
    @Override
    protected String resolveImageUrl(String url) {
        if (GlinkSdk.isMoot()) {
            if (GlinkSdk.isLandscape()) {
                return UrlBuilder.build(url, ImageType.MEIDA_BANNER_LANDSCAPE_MAIN);
            } else {
                return UrlBuilder.build(url, ImageType.MEIDA_BANNER_PORTRAIT_MAIN);
            }
        } else {
            return url;
        }
    }

    @Override
    protected View createBannerView(LayoutInflater inflater, Context context) {
        // Inflating against this view group is what makes getLayoutParams non-null on the next
        // line. That lets the height be overwritten before the view is attached.
        rootView = inflater.inflate(R.layout.item_home_main_banner, this, false);
        rootView.getLayoutParams().height = GlinkSdk.getScreenLayout().bannerHeight;

        movieIcon = rootView.findViewById(R.id.movie_icon);
        movieGradient = rootView.findViewById(R.id.movie_gradient);
        bannerImage = (ImageView) rootView.findViewById(R.id.main_banner_image);

        return rootView;
    }

    @Override
    protected void bindBanner(final HomeBanner banner, final Context context) {
        movieIcon.setVisibility(banner.isMovie() ? VISIBLE : GONE);
        DisplayUtil.setMargins(movieIcon, 0, 0, DisplayUtil.dpToPx(6.0F, 18.0F), DisplayUtil.dpToPx(6.0F, 18.0F));
        movieGradient.setVisibility(banner.isMovie() ? VISIBLE : GONE);
        GlinkSdk.getScreenLayout().setSize(movieIcon, 62, 62);

        String imageUrl = resolveImageUrl(banner.imageUrl);
        Glide.with(context)
            .load(imageUrl)
            .centerCrop()
            .into(bannerImage);

        // Replaced on each bind, so a list row recycled through convertView reports the banner it
        // now shows rather than the first one bound to it.
        setSmallClickListener(new SmallTouchView.OnSmallClickListener() {
            @Override
            public void onSmallClick() {
                EventBus.post(new BannerClick(banner, 0));
            }
        });
    }
}
