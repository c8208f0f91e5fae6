/*
 * Shows a panel with a cafe's details: icon, cover image, name, managers, member, visit and
 * article counts, description and a link. When the view is created the scrolling content is hidden
 * and retry starts two chained requests. The current channel loads first, and only after it
 * succeeds is the cafe info fetched with a progress indicator. When both succeed the error view is
 * hidden, and bindCafeInfo fills every view and then reveals the content; any failure shows the
 * error view instead. Plug mode swaps the logo and placeholder image and hides today's visit
 * count.
 */
package com.naver.plug.cafe.ui;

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
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.analytics.ApiCache;
import com.naver.plug.cafe.api.analytics.CafeApi;
import com.naver.plug.cafe.ui.parent.ErrorViewFragment;
import com.naver.plug.cafe.util.DisplayUtil;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.ShareUtil;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

public class CafeInfoFragment extends ErrorViewFragment {

    public CafeInfoFragment(Context context) {
        super(context);
    }

    /**
     * rootView must hold every id looked up below; retry passes the fragment itself.
     * articleMenuInfo only decides whether the count area or the no-count title is shown.
     */
    private void bindCafeInfo(View rootView, final Responses.CafeInfo cafeInfo,
                              Responses.ArticleMenuInfo articleMenuInfo) {

        final ImageView copyright = (ImageView) rootView.findViewById(R.id.copyright);
        ImageView cafeBgImg = (ImageView) rootView.findViewById(R.id.cafe_background_img);
        View cafeGradation = rootView.findViewById(R.id.cafe_background_gradation);
        View cafeDimmed = rootView.findViewById(R.id.cafe_background_img_dimmed);
        final ImageView cafeIcon = (ImageView) rootView.findViewById(R.id.cafe_icon_img);

        View cafeInfoLayout = rootView.findViewById(R.id.cafe_info_layout);
        View cafeCountLayout = rootView.findViewById(R.id.cafe_count_layout);
        TextView cafeName = (TextView) rootView.findViewById(R.id.cafe_name);
        TextView menberName = (TextView) rootView.findViewById(R.id.member_name);
        TextView cafeMemberCount = (TextView) rootView.findViewById(R.id.cafe_member_count);
        TextView todayVisitCount = (TextView) rootView.findViewById(R.id.today_visit_count);
        TextView totalArticleCount = (TextView) rootView.findViewById(R.id.total_article_count);

        View cafeCountLine = rootView.findViewById(R.id.cafe_info_count_line);
        TextView cafeNoCountTitle = (TextView) rootView.findViewById(R.id.cafe_info_no_count_title);
        TextView cafeInfoText = (TextView) rootView.findViewById(R.id.cafe_info);
        TextView menuLinkText = (TextView) rootView.findViewById(R.id.menu_link_text);

        // The icon gets a top margin scaled from 72 by the screen layout, and a right margin of 15
        // dp on tablets or 24 dp on phones.
        RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) cafeIcon.getLayoutParams();
        iconParams.setMargins(0, GlinkSdk.getScreenLayout().scale(72), GlinkSdk.isTablet()
                ? DisplayUtil.dpToPx(15.0F)
                : DisplayUtil.dpToPx(24.0F), 0);

        // The info block sits 15 dp above the bottom on tablets and 18 dp on phones.
        RelativeLayout.LayoutParams infoParams = (RelativeLayout.LayoutParams) cafeInfoLayout.getLayoutParams();
        infoParams.setMargins(0, 0, 0, GlinkSdk.isTablet()
                ? DisplayUtil.dpToPx(15.0F)
                : DisplayUtil.dpToPx(18.0F));

        GlinkSdk.getScreenLayout().setMargins(cafeBgImg, -1, 144);
        GlinkSdk.getScreenLayout().setMargins(cafeGradation, -1, 96);
        GlinkSdk.getScreenLayout().setMargins(cafeDimmed, -1, 144);
        GlinkSdk.getScreenLayout().setMargins(cafeIcon, 96, 96);
        GlinkSdk.getScreenLayout().setMargins(copyright, GlinkSdk.isPlugMode() ? 56 : 86, GlinkSdk.isPlugMode() ? 14 : 18);

        Glide.with(getContext())
                .load(GlinkSdk.isPlugMode() ? PlugResources.cafeLogo : "https://static.example/static/m/plug/default/cafelogo_white.png")
                .into(copyright);

        // Kept in a final local so the anonymous target below can reach the fragment's window
        // attachment and resources.
        final CafeInfoFragment cafeInfoFragment = this;

        // icon
        BitmapImageViewTarget target = new BitmapImageViewTarget(cafeIcon) {
            @Override
            protected void setResource(Bitmap resource) {
                // The image loads asynchronously, so the drawable is applied only while the
                // fragment is still attached to a window. A result arriving after the panel has
                // gone is dropped.
                if (cafeInfoFragment.isAttachedToWindow()) {

                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(cafeInfoFragment.getResources(), resource);
                    // The radius is scaled from 19 by the screen layout, so the rounding keeps its
                    // proportion to the scaled icon size.
                    circularBitmapDrawable.setCornerRadius(GlinkSdk.getScreenLayout().scale(19));
                    setDrawable(circularBitmapDrawable);
                }
            }
        };

        int placeHolderResId = GlinkSdk.isPlugMode()
                ? com.naver.glink.android.sdk.R.drawable.pl_img_thumb_none
                : com.naver.glink.android.sdk.R.drawable.cf_img_thumb_none;

        // With no icon URL the placeholder itself is loaded through the same target, so it gets
        // the same rounded corners. Otherwise the placeholder shows only while the URL loads.
        if (TextUtils.isEmpty(cafeInfo.iconImageUrl)) {
            Glide.with(getContext()).load(placeHolderResId).asBitmap().fitCenter().into(target);
        } else {
            Glide.with(getContext()).load(cafeInfo.iconImageUrl).asBitmap().placeholder(placeHolderResId).fitCenter()
                    .into(target);
        }

        // BG
        if (TextUtils.isEmpty(cafeInfo.topCoverImageUrl)) {
            // Clearing the bitmap drops any earlier cover, leaving only the translucent background
            // colour.
            cafeBgImg.setImageBitmap(null);
            cafeBgImg.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black2_opacity_20));
        } else {
            Glide.with(getContext()).load(cafeInfo.topCoverImageUrl).asBitmap().into(cafeBgImg);
        }

        // cafe_name
        cafeName.setText(cafeInfo.cafeName);

        // manager
        if (cafeInfo.managers != null && cafeInfo.managers.size() > 0) {
            // Shows the first manager's nickname, followed by the number of other managers when
            // there are several. For example, with 3 managers the cafe_manager_count format
            // receives 2. With a null or empty list, the text view is left untouched.
            StringBuilder manager = new StringBuilder();
            manager.append(cafeInfo.managers.get(0).nickname);
            if (cafeInfo.managers.size() > 1) {
                manager.append(String.format(resolveString(R.string.cafe_manager_count), cafeInfo.managers.size() - 1));
            }
            menberName.setText(manager.toString());
        }

        cafeMemberCount.setText(formatString(R.string.count_format, cafeInfo.memberCount));

        // todayVisited
        if (!GlinkSdk.isPlugMode()) {
            // In plug mode this count is never set, and its layout is hidden further down.
            todayVisitCount.setText(formatString(R.string.count_format, cafeInfo.todayVisitCount));
        }

        // totalArticle
        totalArticleCount.setText(formatString(R.string.count_format, cafeInfo.articleCount));

        // infoDesc
        cafeInfoText.setText(cafeInfo.desc);

        // menuLink
        menuLinkText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // A null or empty URL makes the tap do nothing, while the text below still shows
                // the URL as given.
                if (!TextUtils.isEmpty(cafeInfo.cafeUrl)) {
                    ShareUtil.openUrl(getContext(), cafeInfo.cafeUrl, -1);
                }
            }
        });
        menuLinkText.setText(cafeInfo.cafeUrl);

        View todayVisitLayout = rootView.findViewById(R.id.today_visit_layout);
        View todayVisitDivider = rootView.findViewById(R.id.today_visit_divider);

        // hide today's visit count in plug
        if (GlinkSdk.isPlugMode()) {
            todayVisitLayout.setVisibility(View.GONE);
            todayVisitDivider.setVisibility(View.GONE);
        } else {
            todayVisitLayout.setVisibility(View.VISIBLE);
            todayVisitDivider.setVisibility(View.VISIBLE);
        }

        // The content hidden in onViewCreated becomes visible only here, once the data has been
        // bound.
        rootView.findViewById(R.id.scroll_view).setVisibility(View.VISIBLE);

        // show or hide layout
        if (articleMenuInfo.isEmpty()) { // 개시물이 없을때
            cafeCountLayout.setVisibility(View.GONE);
            cafeCountLine.setVisibility(View.GONE);
            cafeNoCountTitle.setVisibility(View.VISIBLE);
        } else {
            cafeCountLayout.setVisibility(View.VISIBLE);
            cafeCountLine.setVisibility(View.VISIBLE);
            cafeNoCountTitle.setVisibility(View.GONE);
        }
    }

    /**
     * The arguments bundle is left empty; this class reads no key from it.
     */
    public static CafeInfoFragment newInstance(Context context) {
        Bundle bundle = new Bundle();
        CafeInfoFragment cafeInfoFragment = new CafeInfoFragment(context);
        cafeInfoFragment.setArguments(bundle);
        return cafeInfoFragment;
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.fragment_cafe_info, null, false);
    }

    @Override
    public void retry() {
        // The channel request runs first, and its response is held until the cafe info arrives.
        // Both must succeed before anything is bound.
        ApiCache.loadCurrentChannel(getContext(), new RequestListener<Response>() {
            @Override
            public void onFailure(PlugError error) {
                showError(error);
            }

            @Override
            public void onSuccess(final Response response) {
                CafeApi.getChannel().showProgress(true)
                        .execute(getContext(), new RequestListener<Responses.CafeInfo>() {

                            @Override
                            public void onFailure(PlugError error) {
                                showError(error);
                            }

                            @Override
                            public void onSuccess(Responses.CafeInfo cafeInfo) {
                                // The channel response is cast to ArticleMenuInfo; a response of
                                // any other type would throw ClassCastException here.
                                Responses.ArticleMenuInfo articleMenuInfo = (Responses.ArticleMenuInfo) response;
                                hideErrorView();
                                bindCafeInfo(CafeInfoFragment.this, cafeInfo, articleMenuInfo);
                            }
                        });
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept hidden until retry's requests succeed, so no empty fields show while loading.
        view.findViewById(R.id.scroll_view).setVisibility(View.GONE);
        view.findViewById(R.id.close).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                hide();
            }
        });
        // Loading starts as soon as the view exists, through the same overridden retry used after
        // an error.
        retry();
    }
}
