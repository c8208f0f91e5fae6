/*
 * Shows one cafe menu's article list in a ListView with a header, a swipe-to-refresh layout and
 * back and write buttons. onCreate reads the menu id and the back-button flag from the arguments
 * set by newInstance, and onViewCreated adds the header, builds the ArticleAdapter and hooks up
 * its load listener and the refresh listener through forwarders. resume registers the adapter on
 * the EventBus and calls setMenuId, which skips reloading when the same menu already has rows;
 * otherwise retry loads the channel info and asks the adapter for the menu. handleLoaded reacts to
 * a finished load by toggling the error view, binding the header on the first page and stopping
 * the refresh spinner.
 */
package com.naver.plug.cafe.ui.articles;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.analytics.ApiCache;
import com.naver.plug.cafe.ui.navigation.SdkNavigator;
import com.naver.plug.cafe.ui.parent.ListViewFragment;
import com.naver.plug.cafe.util.DisplayUtil;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

public class ArticleListFragment extends ListViewFragment {
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_MENU_ID = "com.naver.glink.ARG_MENU_ID";
    private static final String ARG_BACK_BUTTON = "com.naver.glink.ARG_BACK_BUTTON";

    /* package */ ArticleAdapter articleAdapter;
    /* package */ SwipeRefreshLayout swipeRefresh;

    /* package */ int menuId;
    /* package */ View headerView;
    private boolean showBackButton;

    /**
     * Empty event the adapter posts on the EventBus each time an article request finishes, whether
     * it succeeds or fails.
     */
    public static class Placeholder {
    }

    public ArticleListFragment(final Context context) {
        super(context);
    }

    public static ArticleListFragment newInstance(final Context context, final int menuId,
                                                  final boolean showBackButton) {
        final ArticleListFragment fragment = new ArticleListFragment(context);
        final Bundle bundle = new Bundle();
        bundle.putInt(ARG_MENU_ID, menuId);
        bundle.putBoolean(ARG_BACK_BUTTON, showBackButton);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The back button follows the argument flag; the write button is always shown and bound to the
     * current menuId.
     */
    private void setupButtons(final View containerView) {
        ArticleViews.setButtonVisible(containerView.findViewById(R.id.back), showBackButton);
        final View writeButton = containerView.findViewById(R.id.article_write);
        writeButton.setVisibility(View.VISIBLE);
        // nothing to do on the write button callback
        ArticleViews.setupWriteButton(writeButton, menuId, ArticleRefreshCallbackHolder.getInstance());
    }

    /**
     * Needs response.menu to be non-null. The menu list button always opens the menu picker. When
     * the SDK's menu list is enabled, the name also gets a down arrow on its right and opens the
     * picker with a callback bound to this fragment.
     */
    private void bindMenuHeader(final View headerView, final Responses.ArticleListResponse responseObject) {
        final TextView nameTextView = (TextView) headerView.findViewById(R.id.menu_name);
        nameTextView.setText(responseObject.menu.getMenuName());
        headerView.findViewById(R.id.menu_list_button).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(final View v) {
                MenuHelper.loadMenus(getContext(), menuId, MenuSelectListener.getInstance());
            }
        });

        if (GlinkSdk.isMenuListEnabled()) {
            nameTextView.setCompoundDrawablePadding(DisplayUtil.dpToPx(6.0f));
            nameTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cf_blt_arrow_down, 0);
            nameTextView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(final View v) {
                    MenuHelper.loadMenus(getContext(), menuId, MenuSelectedForwarder.create(ArticleListFragment.this));
                }
            });
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public View createView(final LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_articles, null, false);
    }

    @Override
    public void retry() {
        // Does nothing while detached. Otherwise the channel info is loaded first, and if that
        // load fails the error view is shown.
        if (isAttachedToWindow()) {
            ApiCache.loadCurrentChannel(getContext(), new RequestListener<Response>() {
                @Override
                public void onSuccess(final Response response) {
                    final Responses.ArticleMenuInfo channelInfo = (Responses.ArticleMenuInfo) response;
                    if (menuId == -1) {
                        // No menu is configured, so the message is shown and nothing is requested.
                        showErrorResId(R.string.no_menu_setting_message);
                    } else {
                        if (menuId == channelInfo.eventMenuId || menuId == channelInfo.noticeMenuId) {
                            findViewById(R.id.back).setVisibility(View.GONE);
                        }
                        // The header and the list stay hidden until handleLoaded shows them after
                        // a successful first page.
                        headerView.setVisibility(View.GONE);

                        getListView().setVisibility(View.GONE);
                        getListView().clearChoices();
                        articleAdapter.loadMenu(menuId, true);
                    }
                }

                @Override
                public void onFailure(final PlugError error) {
                    showError(error);
                }
            });
        }
    }

    public void setMenuId(final int menuId) {
        // Skips reloading when the same menu already has rows, for example on resume. It needs
        // articleAdapter, so call it only after onViewCreated.
        if (articleAdapter.getCount() > 0 && this.menuId == menuId) {
            return;
        }

        this.menuId = menuId;
        retry();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.menuId = getArguments().getInt(ARG_MENU_ID);
            this.showBackButton = getArguments().getBoolean(ARG_BACK_BUTTON);
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The header is added before attachToListView sets the adapter, which ListView requires on
        // older platform versions.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.item_articles_header, getListView(), false);
        getListView().addHeaderView(headerView);

        articleAdapter = new ArticleAdapter(getContext());

        articleAdapter.setLoadListener(ArticleLoadedForwarder.create(this));

        articleAdapter.attachToListView(getListView());

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeColors(GlinkSdk.getTheme().primaryColor);
        swipeRefresh.setOnRefreshListener(RefreshForwarder.create(this));

        setupButtons(view);
    }

    static void handleLoaded(final ArticleListFragment fragment, final int step, final Responses.ArticleListResponse response, final PlugError error) {
        if (error != null) {
            fragment.showError(error);
        } else {
            fragment.hideErrorView();
            // step is the page number, so the header is bound only for the first page.
            if (step == 1) {
                fragment.bindMenuHeader(fragment.headerView, response);
                fragment.headerView.setVisibility(View.VISIBLE);
            }

            fragment.getListView().setVisibility(View.VISIBLE);
        }
        // The refresh spinner stops on success and on failure.
        fragment.swipeRefresh.setRefreshing(false);
    }

    static void handleRefresh(final ArticleListFragment fragment) {
        fragment.getListView().clearChoices();
        // No progress dialog here, because the swipe spinner already shows progress; handleLoaded
        // stops that spinner.
        fragment.articleAdapter.loadMenu(fragment.menuId, false);
    }

    /**
     * The write button's callback: the list reloads itself on resume, so nothing is left to do.
     */
    static void reloadMenu() {
    }

    @Override
    public void onItemClick(final ListView l, final View v, final int position, final long id) {
        // The header row's item is null, so this check skips it.
        if (l.getItemAtPosition(position) instanceof ArticleAdapter.ArticleItem) {
            SdkNavigator.openArticle(((ArticleAdapter.ArticleItem) l.getItemAtPosition(position)).article.articleId);
        }
    }

    @Override
    public void resume() {
        super.resume();
        // Registered only while resumed, so deletion events reach the adapter only then; pause
        // undoes it.
        EventBus.register(articleAdapter);
        setMenuId(menuId);
    }

    @Override
    public void pause() {
        super.pause();
        EventBus.unregister(articleAdapter);
    }
}
