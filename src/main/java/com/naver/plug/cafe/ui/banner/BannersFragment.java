/*
 * Home banners screen. It fetches the banner response and shows it either as a pager of full
 * banners or as a list of main and small banners. For moot, the current channel is loaded first
 * and then the moot banners; otherwise ApiCache.bannersRequest runs. A failure goes to showError.
 * A success hides the error view and passes the response to updateView, which stores it in
 * bannersResponse for the adapters and logs a layout event. The layout fields are found in
 * onViewCreated, which must come before retry, and resume calls retry, so the banners are fetched
 * again on every resume.
 */
package com.naver.plug.cafe.ui.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.Responses.BannersResponse.HomeBanner;
import com.naver.plug.cafe.api.analytics.ApiCache;
import com.naver.plug.cafe.ui.navigation.SdkNavigator;
import com.naver.plug.cafe.ui.parent.ErrorViewFragment;
import com.naver.plug.cafe.ui.widget.viewpagerindicator.CirclePageIndicator;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.cafe.util.JackpotLogger;
import com.naver.plug.cafe.util.DisplayUtil;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.response.MootResponses;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BannersFragment extends ErrorViewFragment {
    private static final Logger logger = Logger.getLogger(BannersFragment.class.getSimpleName());
    /**
     * Holds the full-banner pager and its indicator; shown only for layout 1 or 101.
     */
    private ViewGroup fullBannersLayout;
    /**
     * Holds the list and the separate main banner slot; shown for layout 2, 102 or 103.
     */
    private ViewGroup mainAndBannersLayout;
    /**
     * Last response given to updateView, null until a load succeeds. The adapters read it when
     * called rather than keeping a copy.
     */
    private Responses.BannersResponse bannersResponse;

    public BannersFragment(Context context) {
        super(context);
    }

    /**
     * Puts a new BannerMainView in rootView, which must be a ViewGroup, in place of any earlier
     * one.
     */
    private void addMainBanner(View rootView, Responses.BannersResponse.HomeBanner mainBanner) {
        BannerMainView bannerMainView = new BannerMainView(getContext());
        bannerMainView.addBannerView(LayoutInflater.from(getContext()), getContext());
        bannerMainView.setBanner(mainBanner, getContext());

        ViewGroup mainBannerLayout = (ViewGroup) rootView;
        // Clearing first keeps a single main banner in the slot when updateView runs again.
        mainBannerLayout.removeAllViews();
        mainBannerLayout.addView(bannerMainView);
    }

    /**
     * A new adapter is set on each call. The indicator is bound only when there is more than one
     * page: 3 mains give 3 pages and a bound indicator, while 1 main leaves it unbound.
     */
    private void setupPager(ViewGroup pagerLayout) {
        ViewPager pager = (ViewPager) pagerLayout.findViewById(R.id.pager);
        pager.setAdapter(new BannerPagerAdapter());

        if (pager.getAdapter().getCount() > 1) {
            CirclePageIndicator indicator = (CirclePageIndicator) pagerLayout.findViewById(R.id.indicator);
            DisplayUtil.setMargins(indicator, 0, 0, 0, DisplayUtil.dpToPx(8.0F, 18.0F));
            indicator.setFillColor(GlinkSdk.getTheme().primaryColor);
            indicator.setViewPager(pager);
        }
    }

    private void updateView(Responses.BannersResponse result) {
        logger.debug("updateView", new Object[0]);
        // Stored first because setupPager, setupListView and sendLayoutStatistics all read the
        // field.
        BannersFragment.this.bannersResponse = result;
        switch (result.layout) {
            case 1:
            case 101:
                fullBannersLayout.setVisibility(View.VISIBLE);
                mainAndBannersLayout.setVisibility(View.GONE);
                setupPager(fullBannersLayout);
                break;
            case 2:
            case 102:
            case 103:
                fullBannersLayout.setVisibility(View.GONE);
                mainAndBannersLayout.setVisibility(View.VISIBLE);
                setupListView(mainAndBannersLayout);
                break;
            // Other values leave both layouts as they were, which after retry means both are GONE.
            default:
                break;
        }
        sendLayoutStatistics();
    }

    public static BannersFragment newInstance(Context context) {
        BannersFragment fragment = new BannersFragment(context);
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Landscape puts the first main banner in the main_banner slot and lists only the small
     * banners. Portrait hides the slot and lists all mains, then the smalls. For example, portrait
     * with 2 mains and 3 smalls gives 5 rows: two of type 0, then three of type 1.
     */
    private void setupListView(ViewGroup mainAndBannerLayout) {
        ListView listView = (ListView) mainAndBannerLayout.findViewById(R.id.list_view);
        BannerListAdapter adapter = new BannerListAdapter(this.getContext());
        listView.setAdapter(adapter);

        View mainBanner = mainAndBannerLayout.findViewById(R.id.main_banner);
        if (GlinkSdk.isLandscape()) {
            mainBanner.setVisibility(View.VISIBLE);

            if (bannersResponse.mains != null && bannersResponse.mains.size() > 0) {
                HomeBanner mainBannerItem = bannersResponse.mains.get(0);
                addMainBanner(mainBanner, mainBannerItem);
            }

            adapter.setBanners(Collections.<HomeBanner>emptyList(), bannersResponse.banners);
        } else {
            mainBanner.setVisibility(View.GONE);
            // A null mains list is replaced by an empty one, because setBanners iterates over it.
            adapter.setBanners(bannersResponse.mains != null ? bannersResponse.mains
                    : Collections.<HomeBanner>emptyList(), bannersResponse.banners);
        }
    }

    private void loadBanners() {
        logger.debug("loadHomeResponse", new Object[0]);
        // Moot makes two requests in sequence, the channel and then the banners; otherwise a
        // single request is made.
        if (GlinkSdk.isMoot()) {
            prepareMootSession();
        } else {
            ApiCache.bannersRequest.execute(this.getContext(), true, new RequestListener<Responses.BannersResponse>() {
                @Override
                public void onFailure(PlugError error) {
                    showError(error);
                }

                @Override
                public void onSuccess(Responses.BannersResponse result) {
                    hideErrorView();

                    updateView(result);
                }
            });
        }
    }

    private void prepareMootSession() {
        // The channel result itself is not used; only its success starts the moot banners request.
        ApiCache.loadCurrentChannel(getContext(), new RequestListener<Response>() {
            @Override
            public void onFailure(PlugError error) {
                showError(error);
            }

            @Override
            public void onSuccess(Response result) {
                loadMootBanners();
            }
        });
    }

    private void loadMootBanners() {
        ApiCache.mootBannersRequest.execute(this.getContext(), new RequestListener<MootResponses.MootBannerResponse>() {
            @Override
            public void onFailure(PlugError error) {
                showError(error);
            }

            @Override
            public void onSuccess(MootResponses.MootBannerResponse result) {
                hideErrorView();

                // The moot response carries a BannersResponse in data, so both paths end in
                // updateView.
                updateView(result.data);
            }
        });
    }

    private void sendLayoutStatistics() {
        // Logs nothing before the first successful load, or for any layout code other than these
        // five.
        if (bannersResponse != null) {
            if (bannersResponse.layout == 1) {
                JackpotLogger.log(JackpotEvent.SCENE_ENTER.HOME_LAND_TYPE1);
            } else if (bannersResponse.layout == 2) {
                JackpotLogger.log(JackpotEvent.SCENE_ENTER.HOME_LAND_TYPE2);
            } else if (bannersResponse.layout == 101) {
                JackpotLogger.log(JackpotEvent.SCENE_ENTER.HOME_PORTRAIT_TYPE1);
            } else if (bannersResponse.layout == 102) {
                JackpotLogger.log(JackpotEvent.SCENE_ENTER.HOME_PORTRAIT_TYPE2);
            } else if (bannersResponse.layout == 103) {
                JackpotLogger.log(JackpotEvent.SCENE_ENTER.HOME_PORTRAIT_TYPE3);
            }
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public View createView(LayoutInflater inflater) {
        // Inflated with no parent, so the root's XML layout params are not applied; the lint
        // suppression covers that warning.
        View rootView = inflater.inflate(R.layout.fragment_banners, null, false);
        return rootView;
    }

    @Override
    public void retry() {
        logger.debug("reloadData", new Object[0]);
        // Both layouts are hidden while loading, so only the one that updateView picks will
        // appear. After a failure both stay hidden.
        fullBannersLayout.setVisibility(View.GONE);
        mainAndBannersLayout.setVisibility(View.GONE);

        loadBanners();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before retry, which uses both fields without a null check.
        fullBannersLayout = (ViewGroup) view.findViewById(R.id.full_banners_layout);
        mainAndBannersLayout = (ViewGroup) view.findViewById(R.id.main_and_banners_layout);
    }

    @Override
    public void resume() {
        super.resume();

        retry();
    }

    /**
     * A tapped banner opens the article it leads to.
     */
    public void onEvent(AbsBanner.BannerClick click) {
        // An articleId of 0 or less is ignored, so tapping such a banner does nothing.
        if (click.banner.articleId > 0) {
            SdkNavigator.openArticle(click.banner.articleId);
        }
    }

    @Override
    public void onDataChanged() {
        super.onDataChanged();

        sendLayoutStatistics();
    }

    /**
     * Pages are built fresh in instantiateItem and removed in destroyItem, and none are reused.
     * isViewFromObject matches by identity because the page view is itself the returned object.
     */
    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return bannersResponse.mains.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            BannerFullView rootView = new BannerFullView(getContext());

            rootView.addBannerView(LayoutInflater.from(getContext()), getContext());
            rootView.setBanner(bannersResponse.mains.get(position), getContext());

            container.addView(rootView);

            return rootView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    /**
     * Row type 0 is a main banner and type 1 a small one. With two view types, ListView passes a
     * convertView only from a row of the same type, which keeps the casts in the two create
     * methods valid.
     */
    private class BannerListAdapter extends ArrayAdapter<BannerListAdapter.ListItem> {
        BannerListAdapter(Context context) {
            super(context, 0, new ArrayList<ListItem>());
        }

        private View createMainBannerView(int position, View convertView) {
            View view = convertView;
            // Only a new row is created and inflated; a recycled row already holds its content and
            // is just rebound.
            if (view == null) {
                BannerMainView bannerView = new BannerMainView(getContext());

                view = bannerView;
                bannerView.addBannerView(LayoutInflater.from(getContext()), getContext());
            }

            BannerMainView bannerView = (BannerMainView) view;
            ListItem listItem = getItem(position);
            bannerView.setBanner(listItem.banner, getContext());

            return view;
        }

        private View createSmallBannerView(int position, View convertView) {
            View view = convertView;
            if (view == null) {
                BannerSmallView bannerView = new BannerSmallView(getContext());

                view = bannerView;
                bannerView.addBannerView(LayoutInflater.from(getContext()), getContext());
            }

            BannerSmallView bannerView = (BannerSmallView) view;
            ListItem listItem = getItem(position);
            bannerView.setBanner(listItem.banner, getContext());

            return view;
        }

        /**
         * Numbers index across both lists in order and writes it onto each HomeBanner. For
         * example, mains [A, B] and smalls [C] give indices 0, 1, 2 and row types 0, 0, 1. clear
         * followed by addAll replaces all earlier rows.
         */
        void setBanners(List<HomeBanner> mains, List<HomeBanner> smalls) {
            List<ListItem> listItemList = new ArrayList<>();
            int index = 0;
            for (HomeBanner main : mains) {
                main.index = index;
                index += 1;
                listItemList.add(new ListItem(0, main));
            }
            for (HomeBanner small : smalls) {
                small.index = index;
                index += 1;
                listItemList.add(new ListItem(1, small));
            }

            clear();
            addAll(listItemList);
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).viewType;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            switch (getItemViewType(position)) {
                case 0:
                    view = createMainBannerView(position, convertView);
                    break;
                case 1:
                    view = createSmallBannerView(position, convertView);
                    break;
                default:
                    // setBanners creates only types 0 and 1, so this branch is reached only if
                    // another type is added without a matching case here.
                    throw new IllegalStateException("지원하지 않는 view type 입니다.");
            }

            return view;
        }

        class ListItem {
            final int viewType;
            final HomeBanner banner;

            ListItem(int viewType, HomeBanner banner) {
                this.viewType = viewType;
                this.banner = banner;
            }
        }
    }
}
