/*
 * Shows a lounge's information screen: name, description, share link, icon and cover image.
 * onViewCreated hides the scroll content, wires the close button and calls retry(), which requests
 * the lounge from MootApi. The static onLoungeLoaded hook binds a lounge response into the
 * fragment through bindLoungeInfo. bindLoungeInfo sizes the header views, loads images with Glide,
 * hides member and count fields and reveals the scroll content as its last step. Until that step
 * runs, the scroll content stays hidden.
 */
package com.naver.plug.moot.ui.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.PlugResources;
import com.naver.plug.cafe.ui.parent.ErrorViewFragment;
import com.naver.plug.cafe.util.DisplayUtil;
import com.naver.plug.cafe.util.ImageLoader;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.ShareUtil;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.common.ImageType;
import com.naver.plug.moot.common.UrlBuilder;
import com.naver.plug.moot.api.request.MootApi;
import com.naver.plug.moot.api.response.MootResponses;

public class CafeInfoFragment extends ErrorViewFragment {

    public CafeInfoFragment(Context context) {
        super(context);
    }

    /**
     * Looks up every child by id in the given view, so the layout inflated by createView must
     * contain all these ids.
     */
    private void bindLoungeInfo(View view, MootResponses.MootLoungeResponse response) {
        ImageView copyrightView = (ImageView) view.findViewById(R.id.copyright);
        ImageView backgroundImg = (ImageView) view.findViewById(R.id.cafe_background_img);
        View backgroundGradation = view.findViewById(R.id.cafe_background_gradation);
        View backgroundDimmed = view.findViewById(R.id.cafe_background_img_dimmed);
        ImageView iconImg = (ImageView) view.findViewById(R.id.cafe_icon_img);
        View infoLayout = view.findViewById(R.id.cafe_info_layout);
        View countLayout = view.findViewById(R.id.cafe_count_layout);

        TextView cafeName = (TextView) view.findViewById(R.id.cafe_name);
        TextView memberGrade = (TextView) view.findViewById(R.id.member_grade);
        TextView memberName = (TextView) view.findViewById(R.id.member_name);
        TextView memberCount = (TextView) view.findViewById(R.id.cafe_member_count);
        TextView cafeInfo = (TextView) view.findViewById(R.id.cafe_info);
        TextView menuLinkText = (TextView) view.findViewById(R.id.menu_link_text);

        ((RelativeLayout.LayoutParams) iconImg.getLayoutParams()).setMargins(0,
                GlinkSdk.getScreenLayout().scale(72),
                GlinkSdk.isLandscape() ? DisplayUtil.dpToPx(15.0F) : DisplayUtil.dpToPx(24.0F),
                0);
        ((RelativeLayout.LayoutParams) infoLayout.getLayoutParams()).setMargins(0,
                0,
                0,
                GlinkSdk.isLandscape() ? DisplayUtil.dpToPx(15.0F) : DisplayUtil.dpToPx(18.0F));

        // Sizes go through the screen layout helper, whose scale() also sets the icon's top margin
        // and corner radius. The background image and its dimmed layer share the 144 height so
        // that they cover the same area.
        GlinkSdk.getScreenLayout().setSize(backgroundImg, -1, 144);
        GlinkSdk.getScreenLayout().setSize(backgroundGradation, -1, 96);
        GlinkSdk.getScreenLayout().setSize(backgroundDimmed, -1, 144);
        GlinkSdk.getScreenLayout().setSize(iconImg, 96, 96);
        GlinkSdk.getScreenLayout().setSize(copyrightView, 56, 14);

        Glide.with(getContext()).load(PlugResources.cafeLogo).into(copyrightView);

        // Custom target that turns each loaded bitmap into a rounded drawable instead of setting
        // it directly.
        BitmapImageViewTarget bitmapTarget = new BitmapImageViewTarget(iconImg) {
            @Override
            protected void setResource(Bitmap resource) {
                // A load that finishes after this view has left the window is dropped, not drawn.
                if (!isAttachedToWindow()) {
                    return;
                }

                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                // The radius uses the same scale() helper as the 96 by 96 icon size, so the
                // rounding keeps its proportion across screen layouts.
                drawable.setCornerRadius(GlinkSdk.getScreenLayout().scale(19));
                setDrawable(drawable);
            }
        };

        // Default image, used when there is no icon and as placeholder while loading.
        int defaultImageRes = GlinkSdk.isPlugMode() ? R.drawable.pl_img_thumb_none : R.drawable.cf_img_thumb_none;

        // TextUtils.isEmpty is true for null as well as empty strings. In both cases the default
        // image goes through the same rounded target, so it looks like a real icon.
        if (TextUtils.isEmpty(response.data.iconUrl)) {

            Glide.with(getContext()).load(defaultImageRes)
                    .asBitmap()
                    .fitCenter()
                    .into(bitmapTarget);
        } else {
            // The image type is picked by orientation, so the URL built for the icon differs
            // between landscape and portrait.
            ImageType imageType = GlinkSdk.isLandscape()
                    ? ImageType.COMMUNITY_INFO_LANDSCAPE_ICON
                    : ImageType.COMMUNITY_INFO_PORTRAIT_ICON;
            String cafeIconImageUrl = UrlBuilder.build(response.data.iconUrl, imageType);

            Glide.with(getContext()).load(cafeIconImageUrl)
                    .asBitmap()
                    .placeholder(defaultImageRes)
                    .fitCenter()
                    .into(bitmapTarget);
        }

        // Without a cover, any earlier bitmap is cleared and a translucent color fills the area.
        if (TextUtils.isEmpty(response.data.coverUrl)) {
            backgroundImg.setImageBitmap(null);
            backgroundImg.setBackgroundColor(
                    ContextCompat.getColor(getContext(), R.color.black2_opacity_20));
        } else {
            ImageType imageType;
            // The cover URL is prefetched as given, while Glide loads the orientation-specific URL
            // built from it below.
            ImageLoader.getInstance().prefetch(response.data.coverUrl);

            if (GlinkSdk.isLandscape()) {
                imageType = ImageType.COMMUNITY_INFO_LANDSCAPE_BG;
            } else {
                imageType = ImageType.COMMUNITY_INFO_PORTRAIT_BG;
            }

            String cafeBackgroundImageUrl = UrlBuilder.build(response.data.coverUrl, imageType);

            Glide.with(getContext()).load(cafeBackgroundImageUrl).asBitmap().into(backgroundImg);
        }

        cafeName.setText(response.data.loungeName);
        // Member grade, member name, member count and the count layout are hidden whatever the
        // response holds.
        countLayout.setVisibility(View.GONE);

        memberGrade.setVisibility(View.GONE);
        memberName.setVisibility(View.GONE);
        memberCount.setVisibility(View.GONE);

        cafeInfo.setText(response.data.loungeDescription);

        // Clicking shares only when shareUrl is non-empty; -1 is passed to ShareUtil as is.
        menuLinkText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (!TextUtils.isEmpty(response.data.shareUrl)) {
                    ShareUtil.share(getContext(), response.data.shareUrl, -1);
                }
            }
        });
        menuLinkText.setText(response.data.shareUrl);

        final View todayVisitLayout = view.findViewById(R.id.today_visit_layout);
        final View todayVisitDivider = view.findViewById(R.id.today_visit_divider);
        // The today-visit row and its divider are shown only outside plug mode.
        if (GlinkSdk.isPlugMode()) {
            todayVisitLayout.setVisibility(View.GONE);
            todayVisitDivider.setVisibility(View.GONE);
        } else {
            todayVisitLayout.setVisibility(View.VISIBLE);
            todayVisitDivider.setVisibility(View.VISIBLE);
        }

        // Revealed only after all fields are bound, which undoes the hiding done in onViewCreated.
        view.findViewById(R.id.scroll_view).setVisibility(View.VISIBLE);
    }

    static void onLoungeLoaded(CafeInfoFragment fragment, MootResponses.MootLoungeResponse response) {
        // The fragment itself is passed as the view, so the lookups search the fragment's own
        // hierarchy.
        fragment.bindLoungeInfo(fragment, response);
    }

    /**
     * The arguments bundle is empty; all content comes from the lounge request.
     */
    public static CafeInfoFragment newInstance(Context context) {
        Bundle args = new Bundle();

        CafeInfoFragment fragment = new CafeInfoFragment(context);
        fragment.setArguments(args);
        return fragment;
    }

    // Load errors are ignored.
    static void onLoungeError(PlugError error) {
    }

    @Override
    @SuppressLint("InflateParams")
    public View createView(LayoutInflater inflater) {
        // Inflated with a null parent and not attached, and the lint warning about the null root
        // is suppressed.
        return inflater.inflate(R.layout.fragment_cafe_info, null, false);
    }

    @Override
    public void retry() {
        // Each call sends a new lounge request, and nothing here cancels an earlier one.
        MootApi.requestLounge(GlinkSdk.getContext(),
                LoungeResponseListener.create(this), LoungeErrorListener.getInstance());
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept hidden until bindLoungeInfo has filled every field.
        view.findViewById(R.id.scroll_view).setVisibility(View.GONE);

        view.findViewById(R.id.close).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                hide();
            }
        });

        // The count layout is hidden here as well as in bindLoungeInfo, so it stays hidden both
        // before and after loading.
        view.findViewById(R.id.cafe_count_layout).setVisibility(View.GONE);

        // The first load starts only after the close button and hidden states are set up.
        retry();
    }
}
