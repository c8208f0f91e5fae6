/*
 * Shows a list of photo or video posts for the menu passed to newInstance, with two items per row
 * in portrait and three in landscape. onViewCreated builds a MediaListLoader and a
 * MediaListAdapter over it. resume registers loadListener and calls retry when nothing is loaded
 * yet, and pause unregisters it. retry loads the current channel and, only if that succeeds,
 * restarts the loader from its first page. Each loader callback then refreshes the rows or shows
 * the error, and stops the swipe-refresh spinner.
 */
package com.naver.plug.cafe.ui.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.analytics.ApiCache;
import com.naver.plug.cafe.api.media.CafeApiRequest;
import com.naver.plug.cafe.api.media.ImageItem;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.articles.ArticleViews;
import com.naver.plug.cafe.ui.parent.ListViewFragment;
import com.naver.plug.cafe.util.DisplayUtil;
import com.naver.plug.cafe.util.JackpotLogger;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

public class AllMediaFragment extends ListViewFragment {

    private Menu menu;
    private int columnCount;
    private MediaListLoader mediaList;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * A null response means the load failed, so the error view is shown instead of redrawing. The
     * spinner is stopped in both cases, so a pull-to-refresh ends on every reported result.
     */
    private MediaListLoader.LoadListener loadListener = new MediaListLoader.LoadListener() {
        @Override
        public void onLoaded(CafeApiRequest response, PlugError error) {
            if (response != null) {
                getListAdapter().notifyDataSetChanged();
            } else {
                showError(error);
            }
            swipeRefresh.setRefreshing(false);
        }
    };

    public AllMediaFragment(Context context) {
        super(context);
    }

    public static AllMediaFragment newInstance(Context context, Menu menu) {
        AllMediaFragment fragment = new AllMediaFragment(context);
        Bundle args = new Bundle();
        // onCreate reads the menu back under this same key.
        args.putParcelable("com.naver.glink.ARG_MENU", menu);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressLint("InflateParams")
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_all_media, null, false);
    }

    private void setupButtons(View view) {
        ArticleViews.setButtonVisible(view.findViewById(R.id.back), false);
        // Each tap on the write button logs a post-click event through WriteClickListener.
        ArticleViews.setupWriteButton(view.findViewById(R.id.article_write), -1, WriteClickListener.create(this));
    }

    @Override
    public void retry() {
        // The loader is reloaded only after the channel loads; on failure the current rows stay as
        // they are and the error view is shown.
        ApiCache.loadCurrentChannel(getContext(), new RequestListener<Response>() {
            @Override
            public void onFailure(PlugError error) {
                showError(error);
            }

            @Override
            public void onSuccess(Response response) {
                hideErrorView();
                mediaList.reload();
                // The reload empties the loader at once, so the grid must drop its rows now too.
                getListAdapter().notifyDataSetChanged();
            }
        });

        // This request runs alongside the channel load and does not wait for its result. The name
        // is taken from the menus metadata by type: IMAGES gets allPhotos and any other type gets
        // allVideos.
        if (TextUtils.isEmpty(menu.getMenuName())) {
            ApiCache.menusRequest.execute(getContext(), new RequestListener<Responses.MenusResponse>() {
                @Override
                public void onSuccess(Responses.MenusResponse response) {
                    menu.setMenuName(menu.getType() == Menu.Type.IMAGES ?
                            response.metadata.allPhotos : response.metadata.allVideos);
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // menu stays null without arguments, but onViewCreated calls menu.getType(), so the
            // arguments set by newInstance are required.
            menu = getArguments().getParcelable("com.naver.glink.ARG_MENU");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.item_media_header, getListView(), false);
        // The header is 64dp tall in landscape and 56dp in portrait.
        headerView.getLayoutParams().height = GlinkSdk.isLandscape()
                ? DisplayUtil.dpToPx(64.0F) : DisplayUtil.dpToPx(56.0F);
        getListView().addHeaderView(headerView);

        // columnCount is fixed when the view is created and is shared by the adapter and
        // setSelectedItem's row arithmetic.
        columnCount = GlinkSdk.isLandscape() ? 3 : 2;
        mediaList = new MediaListLoader(getContext(), menu.getType());
        setListAdapter(new MediaListAdapter(getContext(), columnCount, mediaList));

        showEmptyState(R.drawable.cf_icon_error_info, R.string.article_empty);
        // The empty state is set up but kept invisible, so it does not flash before the first page
        // arrives.
        getListView().getEmptyView().setVisibility(View.INVISIBLE);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeColors(GlinkSdk.getTheme().primaryColor);
        swipeRefresh.setOnRefreshListener(RefreshListener.create(this));
        // The spinner starts 48dp from the top and ends at 112dp.
        swipeRefresh.setProgressViewOffset(false, DisplayUtil.dpToPx(48.0F), DisplayUtil.dpToPx(112.0F));

        setupButtons(view);
    }

    @Override
    public void resume() {
        super.resume();
        mediaList.addListener(loadListener);
        // reload clears the items at once, so the list is also empty while a reload is still
        // running; retry then reloads again, and reload cancels the request already in flight.
        if (mediaList.isEmpty()) {
            retry();
        }
        logSceneEnter();
    }

    @Override
    public void pause() {
        super.pause();
        mediaList.removeListener(loadListener);
    }

    @Override
    public MediaListAdapter getListAdapter() {
        return (MediaListAdapter) super.getListAdapter();
    }

    @Override
    public void onDataChanged() {
        // Only a fragment attached to the window reloads, which keeps hidden tabs from fetching.
        if (isAttachedToWindow()) {
            retry();
            logSceneEnter();
        }
    }

    private void logSceneEnter() {
        if (menu != null) {
            if (menu.getType() == Menu.Type.IMAGES) {
                JackpotLogger.log(JackpotEvent.SCENE_ENTER.MEDIA_IMAGE_LIST);
            } else if (menu.getType() == Menu.Type.VIDEOS) {
                JackpotLogger.log(JackpotEvent.SCENE_ENTER.MEDIA_VIDEO_LIST);
            }
        }
    }

    final void logClickPost() {
        if (menu != null) {
            if (menu.getType() == Menu.Type.IMAGES) {
                JackpotLogger.log(JackpotEvent.CLICK.MEDIA_IMAGE_LIST_POST);
            } else if (menu.getType() == Menu.Type.VIDEOS) {
                JackpotLogger.log(JackpotEvent.CLICK.MEDIA_VIDEO_LIST_POST);
            }
        }
    }

    private void setSelectedItem(ImageItem selected) {
        // A null item, or the item that is already selected, leaves the list where it is.
        if (selected == null || selected.equals(getListAdapter().getSelectedItem())) {
            return;
        }

        getListAdapter().setSelectedItem(selected);
        // each list row holds columnCount items, below the header views
        int selectedIndex = mediaList.indexOf(selected) / columnCount + getListView().getHeaderViewsCount();
        // For example, item 7 with 2 columns and 1 header gives 7 / 2 + 1 = row 4. An item that is
        // not loaded has index -1, and -1 / 2 is 0 in integer division, so the list jumps to the
        // first row after the header.
        getListView().setSelection(selectedIndex);
    }

    public static class ItemWrapper {
        final ImageItem article;

        public ItemWrapper(ImageItem article) {
            this.article = article;
        }
    }
}
