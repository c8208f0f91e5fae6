/*
 * Main article screen: a header holding a horizontal "popular" strip and a radio-button menu
 * selector (all, notice, event, tip), above a post list fed by BoardPostAdapter. onViewCreated
 * builds the header, refresh layout, adapter and selector, then calls retry. retry loads the
 * current channel, updates which menu buttons show, maps the checked button to selectedBoardNo and
 * asks the adapter for that board's posts. Posts arrive in onResult, which ends loading and may
 * restore a scroll position saved by handleCommunityChecked when the user switches menu. While the
 * list scrolls, the selector moves between the list header and a floating slot in scrollLayout.
 */
package com.naver.plug.moot.ui.board;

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
import com.naver.plug.cafe.ui.articles.ArticleViews;
import com.naver.plug.cafe.ui.articles.BoardListAdapter;
import com.naver.plug.cafe.ui.navigation.SdkNavigator;
import com.naver.plug.cafe.ui.parent.ListViewFragment;
import com.naver.plug.cafe.ui.widget.HorizontalListView;
import com.naver.plug.cafe.ui.widget.MenuRadioButton;
import com.naver.plug.cafe.ui.widget.ScrollListenerLayout;
import com.naver.plug.cafe.util.DisplayUtil;
import com.naver.plug.cafe.util.JackpotLogger;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.lounge.Board;

public class ArticleMainFragment extends ListViewFragment {

    ViewGroup headerView;
    /**
     * menuSelectorView is kept in either the header or the floating slot; each move checks
     * getParent() first, because a view that still has a parent can't be added again.
     */
    View writeButton, menuSelectorView;
    BoardPostAdapter postAdapter;
    SwipeRefreshLayout refreshLayout;
    HorizontalListView popularList;
    ScrollListenerLayout scrollLayout;

    private RadioGroup menuRadioGroup;
    private RadioGroup.OnCheckedChangeListener checkedChangeListener;
    /**
     * restoreScroll and savedScrollTop are set in handleCommunityChecked and are used and reset in
     * onResult. selectedBoardNo 0 stands for all articles.
     */
    boolean restoreScroll = false;
    int selectedBoardNo = 0;
    int savedScrollTop = 0;

    public ArticleMainFragment(Context context) {
        super(context);
    }

    /**
     * The menu id is stored as the initial selectedBoardNo and read back in onViewCreated.
     */
    public static ArticleMainFragment newInstance(Context context, int menuId) {
        Bundle bundle = new Bundle();
        bundle.putInt("com.naver.glink.ARG_MENU_ID", menuId);
        ArticleMainFragment fragment = new ArticleMainFragment(context);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Maps a radio-button id to the board number given in the channel; an unknown id leaves
     * selectedBoardNo unchanged. For example, checking notice when noticeBoardNo is 12 sets
     * selectedBoardNo to 12. The long board numbers are narrowed to int.
     */
    private void selectBoardForMenu(final int menuId, MootResponses.MootCommunityInfo channel) {
        if (menuId == R.id.articles_menu_all_article) {
            selectedBoardNo = 0;
        } else if (menuId == R.id.articles_menu_notice) {
            selectedBoardNo = (int) channel.data.loungeDetail.boardInfo.noticeBoardNo;
        } else if (menuId == R.id.articles_menu_event) {
            selectedBoardNo = (int) channel.data.loungeDetail.boardInfo.eventBoardNo;
        } else if (menuId == R.id.articles_menu_tip) {
            selectedBoardNo = (int) channel.data.loungeDetail.boardInfo.tipBoardNo;
        }
    }

    private void setupPopularList(View headerView) {
        popularList = (HorizontalListView) headerView.findViewById(R.id.popular_list);
        // Hidden at first; onError shows it only once its adapter reports at least one article.
        popularList.setVisibility(View.GONE);
        popularList.requestLayout();
        popularList.setDividerWidth(DisplayUtil.dpToPx(2.0F));
        popularList.setOnItemClickListener(ItemClickForwarder.create(this));
        BoardListAdapter listAdapter = new BoardListAdapter(getContext());
        popularList.setAdapter(listAdapter);
        listAdapter.setErrorCallback(ResponseForwarder.create(this));
        // pull-to-refresh is only allowed while the popular list is not scrolling
        popularList.setOnScrollStateChangedListener(scrollState -> {
            if (scrollState == HorizontalListView.OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE) {
                refreshLayout.setEnabled(true);
            } else {
                refreshLayout.setEnabled(false);
            }
        });
        // Asks the parent views not to intercept touches so horizontal drags stay in the strip;
        // returning false lets the strip handle the event as usual.
        popularList.setOnCustomTouchEvent((v, event) -> {
            popularList.requestDisallowInterceptTouchEvent(true);
            return false;
        });
        GlinkSdk.getTheme().applyGradientBackground(popularList);
    }

    /**
     * An entry with an article opens that article; an entry without one opens the article list.
     * Items that are not list entries do nothing.
     */
    static void onItemClick(ArticleMainFragment owner, AdapterView parent, View view, int position, long id) {
        if (owner.popularList.getItemAtPosition(position) instanceof BoardListAdapter.ListEntry) {
            BoardListAdapter.ListEntry item = (BoardListAdapter.ListEntry) owner.popularList.getItemAtPosition(position);
            if (item.article != null) {
                SdkNavigator.openArticle(item.article.articleId);
            } else {
                SdkNavigator.openArticleList(false);
            }
        }
    }

    /**
     * The item's position is passed as both the position and the id, with no view.
     */
    static void onHorizontalItemClick(ArticleMainFragment owner, HorizontalListView.OnItemClickListener.Item item) {
        onItemClick(owner, owner.popularList, null, item.position, item.position);
    }

    /**
     * The popular strip shows one page only, so its end loads nothing more.
     */
    static void onHorizontalEnd(ArticleMainFragment owner) {
    }

    /**
     * Shows the strip only when the response is non-null and has at least one article; a null
     * response, as on a failed load, or an empty one hides it.
     */
    static void onError(ArticleMainFragment owner, Responses.ArticleListResponse response, PlugError error) {
        if (response != null && !response.articles.isEmpty()) {
            owner.popularList.setVisibility(View.VISIBLE);
        } else {
            owner.popularList.setVisibility(View.GONE);
        }
    }

    static void onClick(ArticleMainFragment owner, View view) {
        owner.showMenuDialog();
    }

    /**
     * The selector is inflated without a parent so it can be moved between the header and the
     * floating slot later.
     */
    @SuppressLint("InflateParams")
    private void setupMenuSelector(final ViewGroup headerView) {
        Context context = getContext();
        menuSelectorView = LayoutInflater.
                from(context).inflate(R.layout.item_articles_menu_selector, null, false);
        menuRadioGroup = (RadioGroup) menuSelectorView.findViewById(R.id.articles_menu_radio_group);
        RadioButton all = (RadioButton) menuSelectorView.findViewById(R.id.articles_menu_all_article);
        MenuRadioButton notice = (MenuRadioButton) menuSelectorView.findViewById(R.id.articles_menu_notice);
        MenuRadioButton event = (MenuRadioButton) menuSelectorView.findViewById(R.id.articles_menu_event);
        MenuRadioButton tip = (MenuRadioButton) menuSelectorView.findViewById(R.id.articles_menu_tip);
        GlinkSdk.getTheme().applyCheckedStyle(all, false);
        GlinkSdk.getTheme().applyCheckedStyle(notice, false);
        GlinkSdk.getTheme().applyCheckedStyle(event, false);
        GlinkSdk.getTheme().applyCheckedStyle(tip, false);
        menuSelectorView.findViewById(R.id.menu_list_button).setOnClickListener(ClickForwarder.create(this));
        // Notice is checked before any change listener is set; the listener is added only in
        // updateMenuVisibility, so this first check triggers no load.
        menuRadioGroup.check(R.id.articles_menu_notice);
        headerView.addView(menuSelectorView);
    }

    /**
     * Does nothing until both the channel and the selector exist. Buttons whose board number is 0
     * or less are hidden, and only notice and event get a "new" badge.
     */
    private void updateMenuVisibility(MootResponses.MootCommunityInfo channel) {
        if (channel == null || menuSelectorView == null) {
            return;
        }
        RadioGroup g = (RadioGroup) menuSelectorView.findViewById(R.id.articles_menu_radio_group);
        MenuRadioButton notice = (MenuRadioButton) menuSelectorView.findViewById(R.id.articles_menu_notice);
        MenuRadioButton event = (MenuRadioButton) menuSelectorView.findViewById(R.id.articles_menu_event);
        MenuRadioButton tip = (MenuRadioButton) menuSelectorView.findViewById(R.id.articles_menu_tip);
        notice.setVisibility(channel.data.loungeDetail.boardInfo.noticeBoardNo > 0 ? View.VISIBLE : View.GONE);
        event.setVisibility(channel.data.loungeDetail.boardInfo.eventBoardNo > 0 ? View.VISIBLE : View.GONE);
        tip.setVisibility(channel.data.loungeDetail.boardInfo.tipBoardNo > 0 ? View.VISIBLE : View.GONE);
        notice.setNewVisible(channel.data.loungeDetail.news.hasNewNoticePost);
        event.setNewVisible(channel.data.loungeDetail.news.hasNewEventPost);
        // Brings selectedBoardNo in line with the checked button before retry loads posts.
        selectBoardForMenu(g.getCheckedRadioButtonId(), channel);
        // The listener is created once, with the first channel, and reused; later channels passed
        // here don't replace the one it captured.
        if (checkedChangeListener == null) {
            checkedChangeListener = CommunityCheckedListener.create(this, channel);
        }
        g.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * If posts are shown and the header is still the first child, the scroll is kept:
     * restoreScroll follows the SDK setting, and a nonzero header top is saved. Otherwise the list
     * is cleared and the selector is put back into the header. Either way, the new board is then
     * selected, the tab is reset, posts are reloaded, the write button is rebound to the new
     * board, and the scene entry is logged.
     */
    static void handleCommunityChecked(ArticleMainFragment owner, MootResponses.MootCommunityInfo channel, RadioGroup group, int checkedId) {
        owner.restoreScroll = false;
        owner.savedScrollTop = 0;
        // A header top below 0 means the header is partly scrolled off; that offset is what
        // onResult restores.
        if (owner.postAdapter.getCount() > 0 && owner.getListView().getChildAt(0) == owner.headerView) {
            owner.restoreScroll = GlinkSdk.isScrollRestoreEnabled();
            if (owner.headerView.getTop() != 0) {
                owner.savedScrollTop = owner.headerView.getTop();
            }
        } else {
            owner.postAdapter.clear();
            owner.scrollLayout.removeFloatingView(owner.menuSelectorView);
            if (owner.menuSelectorView.getParent() == null) {
                owner.headerView.addView(owner.menuSelectorView);
            }
        }
        owner.selectBoardForMenu(checkedId, channel);
        SdkNavigator.resetTab();
        owner.postAdapter.setBoardNo(owner.selectedBoardNo);
        ArticleViews.setupWriteButton(owner.writeButton, owner.selectedBoardNo, BoardWriteListener.create(owner));
        owner.logMenuSceneEnter();
    }

    /**
     * Loads the menu for the selected board; the choice goes to a shared singleton listener, not
     * to this instance.
     */
    final void showMenuDialog() {
        Context context = getContext();
        BoardMenus.loadBoardMenu(context, selectedBoardNo, BoardSelectSingleton.getInstance());
    }

    static void onBoardSelect(Board board) {
        SdkNavigator.openArticles((int) board.getBoardNo(), true, false);
    }

    /**
     * True for an empty list, or when the first adapter position is visible with its top at offset
     * 0.
     */
    private boolean isListAtTop() {
        return getListView().getChildCount() == 0
                || (getListView().getFirstVisiblePosition() == 0 && getListView().getChildAt(0).getTop() == 0);
    }

    /**
     * Logs a click event for the checked menu; when nothing is checked (id -1), nothing is logged.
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

    final void logMenuSceneEnter() {
        // menuRadioGroup is set only in setupMenuSelector, so this guards calls made before the
        // selector is built.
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

    @Override
    @SuppressLint("InflateParams")
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_articles_main, null, false);
    }

    @Override
    public void retry() {
        // Uses the SDK-wide context, not the fragment's. onTabHidden runs on both paths, but only
        // the success path checks attachment before touching views.
        ApiCache.loadCurrentChannel(GlinkSdk.getContext(), new RequestListener<Response>() {
            @Override
            public void onFailure(PlugError error) {
                SdkNavigator.onTabHidden();
                showError(error);
            }

            @Override
            public void onSuccess(Response response) {
                SdkNavigator.onTabHidden();
                if (isAttachedToWindow()) {
                    // The selector must exist before updateMenuVisibility can map the checked
                    // button to a board.
                    if (menuSelectorView != null) {
                        updateMenuVisibility((MootResponses.MootCommunityInfo) response);
                    }
                    getListView().clearChoices();
                    postAdapter.setBoardNo(selectedBoardNo);
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // With no menu id in the arguments, the list starts on board 0, which means all
            // articles.
            selectedBoardNo = bundle.getInt("com.naver.glink.ARG_MENU_ID", 0);
        }
        writeButton = view.findViewById(R.id.article_write);
        headerView = (ViewGroup) LayoutInflater
                .from(getContext()).inflate(R.layout.item_articles_main_header, getListView(), false);
        setupPopularList(headerView);
        getListView().addHeaderView(headerView);
        scrollLayout = (ScrollListenerLayout) view.findViewById(R.id.article_list_scroll_view);
        // Enabled for now; the first scroll that reaches the top disables and resets it.
        scrollLayout.setEnable(true);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(GlinkSdk.getTheme().primaryColor);
        refreshLayout.setOnRefreshListener(RefreshForwarder.create(this));
        postAdapter = new BoardPostAdapter(getContext());
        postAdapter.setListener(PostsResultForwarder.create(this));
        postAdapter.attachToListView(getListView());
        postAdapter.setScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // back at the top: the menu selector returns into the list header
                if (isListAtTop()) {
                    scrollLayout.removeFloatingView(menuSelectorView);
                    if (menuSelectorView != null && menuSelectorView.getParent() == null) {
                        headerView.addView(menuSelectorView);
                    }
                    scrollLayout.setEnable(false);
                    scrollLayout.resetScroll();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // scrolled past the header: the menu selector floats above the list
                if (firstVisibleItem > 1 && !scrollLayout.isFloating()) {
                    headerView.removeView(menuSelectorView);
                    if (menuSelectorView != null && menuSelectorView.getParent() == null) {
                        scrollLayout.addFloatingView(menuSelectorView);
                    }
                    scrollLayout.setEnable(true);
                }
            }
        });
        // Bound to the initial board; handleCommunityChecked rebinds it whenever the menu changes.
        ArticleViews.setupWriteButton(writeButton, selectedBoardNo, RetryListener.create(this));
        // The selector is built before retry so that retry's success path can update the menu
        // buttons and pick the board.
        setupMenuSelector(headerView);
        retry();
    }

    /**
     * The response and error are not looked at: loading always ends and the list is shown. When
     * restoring, a saved header offset is applied to position 0. Otherwise the list smooth-scrolls
     * so position 1 sits 48 dp below the top, over 70 ms.
     */
    static void onResult(ArticleMainFragment owner, MootResponses.MootBoardPostsResponse response, PlugError error) {
        SdkNavigator.onTabHidden();
        owner.hideLoading();
        owner.getListView().setVisibility(View.VISIBLE);
        owner.refreshLayout.setRefreshing(false);
        if (owner.restoreScroll) {
            if (owner.savedScrollTop != 0) {
                owner.getListView().setSelectionFromTop(0, owner.savedScrollTop);
            } else {
                owner.getListView().smoothScrollToPositionFromTop(1, DisplayUtil.dpToPx(48.0F), 70);
            }
        }
        // Cleared after every result, so later loads such as pull-to-refresh don't restore the
        // scroll again.
        owner.restoreScroll = false;
        owner.savedScrollTop = 0;
    }

    @Override
    public void onItemClick(ListView l, View v, int position, long id) {
        if (l.getItemAtPosition(position) instanceof BoardPostAdapter.ListItem) {
            BoardPostAdapter.ListItem item = (BoardPostAdapter.ListItem) l.getItemAtPosition(position);
            // Opens the post within the currently selected board; the post number is narrowed to
            // int.
            SdkNavigator.openArticleAt(GlinkSdk.getConfig().getLoungeNo(), this.selectedBoardNo, (int) item.post.getPostNo());
        }
    }

    @Override
    public void resume() {
        super.resume();
        EventBus.register(postAdapter);
        // Logs the scene entry again each time the fragment resumes, and after each data change
        // below.
        logMenuSceneEnter();
    }

    @Override
    public void pause() {
        super.pause();
        EventBus.unregister(postAdapter);
    }

    @Override
    public void onDataChanged() {
        super.onDataChanged();
        logMenuSceneEnter();
    }
}
