/*
 * Shows a board's article list with a horizontal popular-article strip and a menu selector in the
 * list header, and moves that selector between the header and a floating pinned slot as the list
 * scrolls. onViewCreated builds the header, adapters and listeners, then calls retry, which loads
 * the current channel, binds the menu info and asks the article adapter to load selectedMenuId.
 * Load results and refreshes come back through MainArticleLoadedForwarder and
 * MainRefreshForwarder. The static handle methods take the fragment as their first argument and
 * work on its package-visible fields. A menu switch can leave a scroll-restore request that the
 * next handleLoaded applies once and then clears.
 */
package com.naver.plug.cafe.ui.articles;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.analytics.ApiCache;
import com.naver.plug.cafe.ui.navigation.SdkNavigator;
import com.naver.plug.cafe.ui.parent.ListViewFragment;
import com.naver.plug.cafe.ui.widget.HorizontalListView;
import com.naver.plug.cafe.ui.widget.MenuRadioButton;
import com.naver.plug.cafe.ui.widget.ScrollListenerLayout;
import com.naver.plug.cafe.util.DisplayUtil;
import com.naver.plug.cafe.util.JackpotLogger;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

public class ArticleListFragment2 extends ListViewFragment {
    ViewGroup headerView;
    ArticleAdapter articleAdapter;
    SwipeRefreshLayout refreshLayout;
    HorizontalListView popularList;
    ScrollListenerLayout scrollLayout;
    /**
     * Has one parent at a time, either headerView or the floating slot of scrollLayout; every move
     * removes it from one before adding it to the other.
     */
    View menuSelectorView;

    /**
     * Set by handleMenuChecked when the header was still on screen and scroll restore is enabled;
     * handleLoaded consumes it once and resets it together with scrollTopOffset.
     */
    boolean pendingScrollRestore = false;
    /**
     * 0 stands for the all-articles menu (see setSelectedMenu); other values come from the
     * newInstance argument or from ArticleMenuInfo.
     */
    int selectedMenuId = 0;
    /**
     * Header top captured at a menu switch, e.g. -120 when the header had scrolled 120 px up; 0
     * means nothing was captured.
     */
    int scrollTopOffset = 0;
    private BoardListAdapter popularAdapter;
    private RadioGroup menuRadioGroup;

    /**
     * Stores menuId under the key that onViewCreated reads back, so the id reaches selectedMenuId
     * and the write button.
     */
    public static ArticleListFragment2 newInstance(Context context, int menuId) {
        Bundle args = new Bundle();
        args.putInt("com.naver.glink.ARG_MENU_ID", menuId);

        ArticleListFragment2 fragment = new ArticleListFragment2(context);
        fragment.setArguments(args);
        return fragment;
    }

    public ArticleListFragment2(Context context) {
        super(context);
    }

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_articles_main, null, false);
    }

    @Override
    public void retry() {
        ApiCache.loadCurrentChannel(getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(Response response) {
                // The response can arrive after the view is detached, and no views are touched in
                // that case.
                if (!isAttachedToWindow()) {
                    return;
                }

                if (menuSelectorView != null) {
                    // Because setupMenuSelector checks the notice button, the first bind sets
                    // selectedMenuId to info.noticeMenuId before loadMenu below, replacing the
                    // value from the arguments.
                    bindMenuInfo((Responses.ArticleMenuInfo) response);
                }

                SdkNavigator.resetTab();
                getListView().clearChoices();

                // The popular strip is refreshed and shown only when the channel enables it;
                // otherwise it is hidden.
                if (((Responses.ArticleMenuInfo) response).popularArticle) {
                    popularAdapter.refresh();
                    popularList.setVisibility(View.VISIBLE);
                } else {
                    popularList.setVisibility(View.GONE);
                }

                // Loads the menu picked by bindMenuInfo; the result arrives in handleLoaded, which
                // also stops the refresh spinner.
                articleAdapter.loadMenu(selectedMenuId, false);
            }

            @Override
            public void onFailure(PlugError e) {
                showError(e);
                // The spinner is stopped here because no article load follows a failed channel
                // load.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFinally(Response result, PlugError error) {
                SdkNavigator.onTabHidden();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments selectedMenuId stays 0, meaning all articles.
        Bundle args = getArguments();
        if (args != null) {
            selectedMenuId = args.getInt("com.naver.glink.ARG_MENU_ID", 0);
        }

        // Inflated against the list for its layout params but not attached; addHeaderView attaches
        // it once the popular strip is configured.
        headerView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.item_articles_main_header, getListView(), false);
        setupPopularList(headerView);
        getListView().addHeaderView(headerView);

        scrollLayout = (ScrollListenerLayout) view.findViewById(R.id.article_list_scroll_view);
        scrollLayout.setEnable(true);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(GlinkSdk.getTheme().primaryColor);
        refreshLayout.setOnRefreshListener(MainRefreshForwarder.create(this));

        articleAdapter = new ArticleAdapter(getContext());
        articleAdapter.setLoadListener(MainArticleLoadedForwarder.create(this));
        articleAdapter.attachToListView(getListView());
        articleAdapter.setScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Move the menu selector back into the header near the top, pin it once the header scrolls away
                if (firstVisibleItem <= 1 && scrollLayout.isFloating()) {
                    // The isFloating checks make each move happen once per crossing of the
                    // threshold, e.g. scrolling from item 3 back to 1 moves the selector into the
                    // header exactly once.
                    scrollLayout.removeFloatingView(menuSelectorView);
                    // Android rejects adding a view that already has a parent, so the selector is
                    // re-added only after it has been detached.
                    if (menuSelectorView != null && menuSelectorView.getParent() == null) {
                        headerView.addView(menuSelectorView);
                    }
                    // Scroll tracking is off while the selector sits in the header, and it is
                    // turned back on in the other branch when the selector floats.
                    scrollLayout.setEnable(false);
                    scrollLayout.resetScroll();
                } else if (firstVisibleItem > 1 && !scrollLayout.isFloating()) {
                    headerView.removeView(menuSelectorView);
                    if (menuSelectorView != null && menuSelectorView.getParent() == null) {
                        scrollLayout.addFloatingView(menuSelectorView);
                    }
                    scrollLayout.setEnable(true);
                }
            }
        });

        // The button captures selectedMenuId as read from the arguments; later menu switches do
        // not change the menu it writes to.
        ArticleViews.setupWriteButton(view.findViewById(R.id.article_write), selectedMenuId, new ArticleViews.ActionCallback() {
            @Override
            public void call() {
                logMenuClick();
            }
        });

        // Must run before retry so that menuSelectorView exists when the channel info is bound.
        setupMenuSelector(headerView);
        retry();
    }

    /**
     * Configures the popular strip inside the header. Tapping an entry that has an article opens
     * that article, other ListEntry items open the article list, and all other items are ignored.
     * Scroll-state and custom touch events go to helper objects built from this fragment.
     */
    private void setupPopularList(final View fragmentView) {
        popularList = (HorizontalListView) fragmentView.findViewById(R.id.popular_list);
        popularList.requestLayout();
        popularList.setDividerWidth(DisplayUtil.dpToPx(2.0F));
        popularList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (popularList.getItemAtPosition(position) instanceof BoardListAdapter.ListEntry) {
                    BoardListAdapter.ListEntry entry = (BoardListAdapter.ListEntry) popularList.getItemAtPosition(position);
                    if (entry.article != null) {
                        SdkNavigator.openArticle(entry.article.articleId);
                    } else {
                        SdkNavigator.openArticleList(false);
                    }
                }
            }
        });
        popularAdapter = new BoardListAdapter(getContext());
        popularList.setAdapter(popularAdapter);
        popularAdapter.setErrorCallback(ErrorListenerAdapter.create(this));
        popularList.setOnScrollStateChangedListener(ItemSelectListener.create(this));
        popularList.setOnCustomTouchEvent(PopularTouchListener.create(this));

        GlinkSdk.getTheme().applyGradientBackground(popularList);
    }

    /**
     * Inflated with a null parent because the view is later moved between headerView and the
     * floating slot. All four buttons start in the unchecked style, and notice is checked before
     * any change listener exists, so the check does not trigger handleMenuChecked.
     */
    @SuppressLint("InflateParams")
    private void setupMenuSelector(ViewGroup headerContainer) {
        menuSelectorView = LayoutInflater.from(getContext()).inflate(R.layout.item_articles_menu_selector, null, false);
        menuRadioGroup = (RadioGroup) menuSelectorView.findViewById(R.id.articles_menu_radio_group);
        RadioButton allButton = (RadioButton) menuSelectorView.findViewById(R.id.articles_menu_all_article);
        MenuRadioButton noticeButton = (MenuRadioButton) menuSelectorView.findViewById(R.id.articles_menu_notice);
        MenuRadioButton eventButton = (MenuRadioButton) menuSelectorView.findViewById(R.id.articles_menu_event);
        MenuRadioButton tipButton = (MenuRadioButton) menuSelectorView.findViewById(R.id.articles_menu_tip);
        GlinkSdk.getTheme().applyCheckedStyle(allButton, false);
        GlinkSdk.getTheme().applyCheckedStyle(noticeButton, false);
        GlinkSdk.getTheme().applyCheckedStyle(eventButton, false);
        GlinkSdk.getTheme().applyCheckedStyle(tipButton, false);

        // 메뉴 목록 선택
        menuSelectorView.findViewById(R.id.menu_list_button).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                MenuHelper.loadMenus(getContext(), selectedMenuId, MenuSelectListener.getInstance());
            }
        });

        menuRadioGroup.check(R.id.articles_menu_notice);

        headerContainer.addView(menuSelectorView);
    }

    /**
     * Updates the new-article badges, hides the tip button when tipMenuId is -1, syncs
     * selectedMenuId with the checked button and then installs the checked-change listener.
     */
    private void bindMenuInfo(Responses.ArticleMenuInfo info) {
        if (info == null || menuSelectorView == null) {
            return;
        }

        RadioGroup items = (RadioGroup) menuSelectorView.findViewById(R.id.articles_menu_radio_group);
        MenuRadioButton noticeButton = (MenuRadioButton) menuSelectorView.findViewById(R.id.articles_menu_notice);
        MenuRadioButton eventButton = (MenuRadioButton) menuSelectorView.findViewById(R.id.articles_menu_event);
        MenuRadioButton tipButton = (MenuRadioButton) menuSelectorView.findViewById(R.id.articles_menu_tip);

        noticeButton.setNewVisible(info.hasNewNoticeArticle);
        eventButton.setNewVisible(info.hasNewEventArticle);
        if (info.tipMenuId == -1) {
            tipButton.setVisibility(View.GONE);
        } else {
            tipButton.setVisibility(View.VISIBLE);
        }

        setSelectedMenu(items.getCheckedRadioButtonId(), info);

        if (menuCheckedListener == null) {
            menuCheckedListener = CheckedChangeAdapter.create(this, info);
        }
        items.setOnCheckedChangeListener(menuCheckedListener);
    }

    /**
     * Maps a radio button id to a menu id, with all articles mapping to 0. An unknown id, such as
     * -1 when nothing is checked, leaves selectedMenuId unchanged.
     */
    private void setSelectedMenu(int itemId, Responses.ArticleMenuInfo info) {
        if (itemId == R.id.articles_menu_all_article) {
            selectedMenuId = 0;
        } else if (itemId == R.id.articles_menu_notice) {
            selectedMenuId = info.noticeMenuId;
        } else if (itemId == R.id.articles_menu_event) {
            selectedMenuId = info.eventMenuId;
        } else if (itemId == R.id.articles_menu_tip) {
            selectedMenuId = info.tipMenuId;
        }
    }

    /**
     * Asks the popular strip's ancestors, such as the list, not to intercept the current touch
     * stream, so a horizontal drag stays with the strip.
     */
    static void disallowPopularIntercept(ArticleListFragment2 fragment) {
        fragment.popularList.requestDisallowInterceptTouchEvent(true);
    }

    /**
     * There are three outcomes. An error inside the response replaces the list content with its
     * message, a request error hides the list and shows the error view, and success shows the
     * list. The spinner is stopped in every case.
     */
    static void handleLoaded(ArticleListFragment2 fragment, int page, Responses.ArticleListResponse response, PlugError error) {
        SdkNavigator.onTabHidden();
        if (response != null && response.getError() != null) {
            fragment.articleAdapter.clear();
            fragment.articleAdapter.addMessage(response.getError().errorMessage);
        } else if (error != null) {
            fragment.getListView().setVisibility(View.GONE);
            fragment.showError(error);
        } else {
            fragment.hideErrorView();
            fragment.getListView().setVisibility(View.VISIBLE);
        }
        fragment.refreshLayout.setRefreshing(false);
        // Restore the list position kept when the menu was switched
        if (fragment.pendingScrollRestore) {
            // A nonzero offset puts the header back at its old top. With 0 the list scrolls
            // smoothly to the first article, 48 dp below the top, over 70 ms.
            if (fragment.scrollTopOffset != 0) {
                fragment.getListView().setSelectionFromTop(0, fragment.scrollTopOffset);
            } else {
                fragment.getListView().smoothScrollToPositionFromTop(1, DisplayUtil.dpToPx(48.0F), 70);
            }
        }
        // Cleared on every load, so a restore is applied at most once per menu switch.
        fragment.pendingScrollRestore = false;
        fragment.scrollTopOffset = 0;
    }

    /**
     * The strip is shown only when articles came back; a null response or an empty list hides it,
     * and the error argument is not read.
     */
    static void handlePopularLoaded(ArticleListFragment2 fragment, Responses.ArticleListResponse response, PlugError error) {
        if (response != null && !response.articles.isEmpty()) {
            fragment.popularList.setVisibility(View.VISIBLE);
        } else {
            fragment.popularList.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the scroll position only when the adapter has items and the header is still the first
     * visible child; otherwise the list is emptied and the selector is returned to the header
     * before loading. Example: a header top of -120 gives scrollTopOffset -120, and if restore is
     * enabled handleLoaded calls setSelectionFromTop(0, -120).
     */
    static void handleMenuChecked(ArticleListFragment2 fragment, Responses.ArticleMenuInfo info, RadioGroup group, int checkedId) {
        // Reset first so a request left from an earlier switch is not applied to this load.
        fragment.pendingScrollRestore = false;
        fragment.scrollTopOffset = 0;
        if (fragment.articleAdapter.getCount() > 0 && fragment.getListView().getChildAt(0) == fragment.headerView) {
            fragment.pendingScrollRestore = GlinkSdk.isScrollRestoreEnabled();
            if (fragment.headerView.getTop() != 0) {
                fragment.scrollTopOffset = fragment.headerView.getTop();
            }
        } else {
            fragment.articleAdapter.clear();
            fragment.scrollLayout.removeFloatingView(fragment.menuSelectorView);
            if (fragment.menuSelectorView.getParent() == null) {
                fragment.headerView.addView(fragment.menuSelectorView);
            }
        }
        // selectedMenuId must be updated before loadMenu reads it.
        fragment.setSelectedMenu(checkedId, info);
        SdkNavigator.resetTab();
        fragment.articleAdapter.loadMenu(fragment.selectedMenuId, false);
        fragment.logSceneEnter();
    }

    /**
     * Pull-to-refresh is disabled while the popular strip scrolls and re-enabled only when it is
     * idle, so a sideways swipe does not also start a refresh.
     */
    static void handlePopularScrollState(ArticleListFragment2 fragment, HorizontalListView.OnScrollStateChangedListener.ScrollState state) {
        if (state == HorizontalListView.OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE) {
            fragment.refreshLayout.setEnabled(true);
        } else {
            fragment.refreshLayout.setEnabled(false);
        }
    }

    @Override
    public void onItemClick(ListView listView, View view, int position, long id) {
        // Only rows whose item is an ArticleItem open an article; the header and other rows are
        // ignored.
        if (listView.getItemAtPosition(position) instanceof ArticleAdapter.ArticleItem) {
            ArticleAdapter.ArticleItem item = (ArticleAdapter.ArticleItem) listView.getItemAtPosition(position);
            SdkNavigator.openArticle(item.article.articleId);
        }
    }


    /**
     * Created on the first bindMenuInfo call and reused afterwards, so it keeps the
     * ArticleMenuInfo from that first call.
     */
    private RadioGroup.OnCheckedChangeListener menuCheckedListener;

    @Override
    public void resume() {
        super.resume();
        EventBus.register(articleAdapter);
        logSceneEnter();
    }

    @Override
    public void pause() {
        super.pause();
        EventBus.unregister(articleAdapter);
    }

    @Override
    public void onDataChanged() {
        super.onDataChanged();
        logSceneEnter();
    }

    /**
     * Logs a scene-enter event for the checked menu button. It runs on resume and on every data
     * change, and logs nothing before setupMenuSelector has created the radio group or when no
     * button is checked.
     */
    final void logSceneEnter() {
        if (menuRadioGroup != null) {
            if (menuRadioGroup.getCheckedRadioButtonId() == R.id.articles_menu_notice) {
                JackpotLogger.log(JackpotEvent.SCENE_ENTER.ARTICLE_LIST_NOTICE);
            } else if (menuRadioGroup.getCheckedRadioButtonId() == R.id.articles_menu_event) {
                JackpotLogger.log(JackpotEvent.SCENE_ENTER.ARTICLE_LIST_EVENT);
            } else if (menuRadioGroup.getCheckedRadioButtonId() == R.id.articles_menu_tip) {
                JackpotLogger.log(JackpotEvent.SCENE_ENTER.ARTICLE_LIST_TIP);
            } else if (menuRadioGroup.getCheckedRadioButtonId() == R.id.articles_menu_all_article) {
                JackpotLogger.log(JackpotEvent.SCENE_ENTER.ARTICLE_LIST_ALL);
            }
        }
    }

    /**
     * Logs which menu was active when the write button was tapped. It has no null check; it is
     * called from the write-button callback, which fires only after onViewCreated has set
     * menuRadioGroup.
     */
    final void logMenuClick() {
        if (menuRadioGroup.getCheckedRadioButtonId() == R.id.articles_menu_notice) {
            JackpotLogger.log(JackpotEvent.CLICK.ARTICLE_LIST_NOTICE_POST);
        } else if (menuRadioGroup.getCheckedRadioButtonId() == R.id.articles_menu_event) {
            JackpotLogger.log(JackpotEvent.CLICK.ARTICLE_LIST_EVENT_POST);
        } else if (menuRadioGroup.getCheckedRadioButtonId() == R.id.articles_menu_tip) {
            JackpotLogger.log(JackpotEvent.CLICK.ARTICLE_LIST_TIP_POST);
        } else if (menuRadioGroup.getCheckedRadioButtonId() == R.id.articles_menu_all_article) {
            JackpotLogger.log(JackpotEvent.CLICK.ARTICLE_LIST_ALL_POST);
        }
    }
}
