/*
 * Base for the banner views. A subclass inflates its content in createBannerView, and
 * addBannerView attaches it as a child. bindBanner then fills that content from a HomeBanner and
 * sets the tap listener. addBannerView must run before setBanner, because each subclass shown
 * binds into the views it stored while creating them. resolveImageUrl lets each banner size pick
 * its own image variant.
 */
package com.naver.plug.cafe.ui.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.ui.widget.SmallTouchView;

public abstract class AbsBanner extends SmallTouchView {
    public AbsBanner(Context context) {
        super(context);
    }

    public AbsBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addBannerView(LayoutInflater inflater, Context context) {
        View view = createBannerView(inflater, context);
        this.addView(view);
    }

    public void setBanner(Responses.BannersResponse.HomeBanner banner, Context context) {
        bindBanner(banner, context);
    }

    /**
     * Returns the URL to load. Each subclass shown returns it unchanged unless GlinkSdk.isMoot.
     */
    protected abstract String resolveImageUrl(String url);

    protected abstract View createBannerView(LayoutInflater inflater, Context context);

    protected abstract void bindBanner(Responses.BannersResponse.HomeBanner banner, final Context context);

    /**
     * Posted when a banner is tapped; position is 0 for main and full banners, 1 for small ones.
     */
    public static class BannerClick {
        public final Responses.BannersResponse.HomeBanner banner;
        public final int position;

        BannerClick(Responses.BannersResponse.HomeBanner banner, int position) {
            this.banner = banner;
            this.position = position;
        }
    }
}
