/*
 * Full-size banner, shown as one page of the banners pager. Creation inflates the layout and keeps
 * its image, movie icon and gradient views. Each bind loads the resolved image with Glide,
 * center-cropped, and shows the movie icon and gradient only for movie banners. A tap then posts a
 * BannerClick with position 0.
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
import com.naver.plug.moot.common.UrlBuilder;
import com.naver.plug.moot.common.ImageType;

public class BannerFullView extends AbsBanner {
    private View rootView;
    private ImageView bannerImage;
    private View movieIcon;
    private ImageView movieGradient;

    public BannerFullView(Context context) {
        super(context);
    }

    public BannerFullView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerFullView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * For moot, the URL is built with the full-banner ImageType that matches the orientation at
     * the time of the call; otherwise the stored URL is used as is.
     */
    @Override
    protected String resolveImageUrl(String url) {
        if (GlinkSdk.isMoot()) {
            if (GlinkSdk.isLandscape()) {
                return UrlBuilder.build(url, ImageType.MEIDA_BANNER_LANDSCAPE_FULL);
            } else {
                return UrlBuilder.build(url, ImageType.MEIDA_BANNER_PORTRAIT_FULL);
            }
        } else {
            return url;
        }
    }

    @Override
    protected View createBannerView(LayoutInflater inflater, Context context) {
        // Passing this as the parent with attachToRoot false gives the root layout params from
        // this view group without attaching it. addBannerView does the attaching.
        rootView = inflater.inflate(R.layout.fragment_main_banner, this, false);

        bannerImage = (ImageView) rootView.findViewById(R.id.image_view);

        movieIcon = rootView.findViewById(R.id.movie_icon);
        // Margins are set once here, at creation, whereas the main banner sets them again on every
        // bind.
        DisplayUtil.setMargins(movieIcon, 0, 0, DisplayUtil.dpToPx(16.0F, 18.0F), DisplayUtil.dpToPx(16.0F, 44.0F));
        movieGradient = (ImageView) rootView.findViewById(R.id.movie_gradient);

        return rootView;
    }

    @Override
    protected void bindBanner(final HomeBanner banner, final Context context) {
        // Only this banner passes the URL through UrlBuilder.build before Glide loads it. The main
        // and small banners load it directly.
        String imageUrl = resolveImageUrl(banner.imageUrl);

        Glide.with(context).load(UrlBuilder.build(imageUrl)).centerCrop().into(bannerImage);
        // GONE rather than INVISIBLE, so for a non-movie banner the icon and gradient take no
        // space in the layout.
        movieIcon.setVisibility(banner.isMovie() ? VISIBLE : GONE);
        movieGradient.setVisibility(banner.isMovie() ? VISIBLE : GONE);

        GlinkSdk.getScreenLayout().setSize(movieIcon, 62, 62);

        // The listener is replaced on each bind and captures the banner passed in, so a tap
        // reports the latest bound banner.
        setSmallClickListener(new SmallTouchView.OnSmallClickListener() {
            @Override
            public void onSmallClick() {
                EventBus.post(new BannerClick(banner, 0));
            }
        });
    }
}
