/*
 * Shows the posts of one board in a list, with a header that shows the board's name,
 * pull-to-refresh and a write button. newInstance stores the menu id and back-button flag in the
 * arguments, and onCreate reads them back. onViewCreated builds the header, adapter and refresh
 * layout. resume registers the adapter on the event bus and calls setMenuId, which calls retry.
 * retry loads the current channel and then asks the adapter for the posts of menuId. Results come
 * back through handleResult, which shows the header and list again and wires the board title on
 * the first success. The static handlers are called by the small listener classes and act on the
 * fragment passed to them.
 */
package com.naver.plug.moot.ui.board;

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
import com.naver.plug.cafe.api.analytics.ApiCache;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.articles.ArticleViews;
import com.naver.plug.cafe.ui.navigation.SdkNavigator;
import com.naver.plug.cafe.ui.parent.ListViewFragment;
import com.naver.plug.cafe.util.DisplayUtil;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.lounge.Board;

public class ArticleBoardFragment extends ListViewFragment {

    /**
     * Loads and holds the posts of the board set through setBoardNo; its count tells setMenuId
     * whether anything has been loaded yet.
     */
    BoardPostAdapter postAdapter;
    SwipeRefreshLayout refreshLayout;
    /**
     * Becomes true after the first successful load, so setupMenuButton runs at most once per
     * fragment.
     */
    boolean headerShown;
    /**
     * Board number sent to the adapter; -1 makes retry show the "no menu setting" message instead
     * of loading.
     */
    int menuId;
    View headerView;
    private boolean backButton;

    public ArticleBoardFragment(Context context) {
        super(context);
    }

    /**
     * The bundle keys must match the ones onCreate reads; showLnbButton becomes the backButton
     * flag.
     */
    public static ArticleBoardFragment newInstance(Context context, int menuId, boolean showLnbButton) {
        ArticleBoardFragment f = new ArticleBoardFragment(context);
        Bundle b = new Bundle();
        b.putInt("com.naver.glink.ARG_MENU_ID", menuId);
        b.putBoolean("com.naver.glink.ARG_BACK_BUTTON", showLnbButton);
        f.setArguments(b);
        return f;
    }

    /**
     * The write button is always made visible, and it is bound to the menuId known at view
     * creation; the back button follows the flag from the arguments.
     */
    private void bindViews(View containerView) {
        ArticleViews.setButtonVisible(containerView.findViewById(R.id.back), backButton);

        View writeButton = containerView.findViewById(R.id.article_write);
        writeButton.setVisibility(View.VISIBLE);
        ArticleViews.setupWriteButton(writeButton, menuId, SimpleActionListener.getInstance());
    }

    static void handleAction() {
    }

    /**
     * Looks up the board for menuId and passes a listener that is bound to this fragment and the
     * header view, so the result can be written into that header. It also wires the menu-list
     * button to showMenuDialog through the fragment.
     */
    private void setupMenuButton(View containerView) {
        Context context = getContext();
        BoardMenus.findBoardByNo(context, menuId, BoardClickListener.create(this, containerView));
        containerView.findViewById(R.id.menu_list_button).setOnClickListener(ViewClickListener.create(this));
    }

    /**
     * Puts the board's name into the header title. Only when the SDK's menu list is enabled does
     * the title get a down arrow with 6 dp padding and a click listener that loads the menus.
     */
    static void handleBoardChosen(ArticleBoardFragment owner, View containerView, Board board) {
        TextView menuName = (TextView) containerView.findViewById(R.id.menu_name);
        menuName.setText(board.getBoardName());
        if (GlinkSdk.isMenuListEnabled()) {
            menuName.setCompoundDrawablePadding(DisplayUtil.dpToPx(6.0F));
            menuName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cf_blt_arrow_down, 0);
            menuName.setOnClickListener(new BoardMenuClickListener(owner));
        }
    }

    static void handleClick(ArticleBoardFragment owner, View view) {
        owner.showMenuDialog();
    }

    /**
     * Goes through setMenuId, so picking the board already shown reloads only if the adapter is
     * still empty.
     */
    static void handleMenuSelect(ArticleBoardFragment owner, Menu menu) {
        owner.setMenuId(menu.getMenuId());
    }

    /**
     * Loads the board menu for the current menuId; the choice goes to a shared singleton listener
     * rather than to this instance.
     */
    final void showMenuDialog() {
        Context context = getContext();
        BoardMenus.loadBoardMenu(context, menuId, BoardSingletonListener.getInstance());
    }

    /**
     * The board number is narrowed to int before the articles screen for that board is opened.
     */
    static void selectBoard(Board board) {
        SdkNavigator.openArticles((int) board.getBoardNo(), true, false);
    }

    @Override
    @SuppressLint("InflateParams")
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_articles, null, false);
    }

    @Override
    public void retry() {
        // Nothing is requested while the view is detached, so a retry made before attachment is
        // simply dropped.
        if (isAttachedToWindow()) {
            Context context = getContext();
            ApiCache.loadCurrentChannel(context, new RequestListener<Response>() {
                @Override
                public void onFailure(PlugError error) {
                    showError(error);
                }

                @Override
                public void onSuccess(Response response) {
                    // Placeholder id for "no board", set up by whoever created the fragment.
                    if (menuId == -1) {
                        showErrorResId(R.string.no_menu_setting_message);
                    } else {
                        // Header and list stay hidden until handleResult reports a successful
                        // load; the selection is cleared before the new posts replace the old
                        // ones.
                        headerView.setVisibility(View.GONE);
                        getListView().setVisibility(View.GONE);
                        getListView().clearChoices();
                        postAdapter.setBoardNo(menuId);
                    }
                }
            });
        }
    }

    /**
     * Reloads when the id changes or when nothing has been loaded. For example, resume calls this
     * with the same id, which reloads only if the adapter count is 0.
     */
    public void setMenuId(int menuId) {
        if (postAdapter.getCount() <= 0 || this.menuId != menuId) {
            this.menuId = menuId;
            retry();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Reads with defaults, so a missing key gives menuId 0 and no back button.
            menuId = getArguments().getInt("com.naver.glink.ARG_MENU_ID");
            backButton = getArguments().getBoolean("com.naver.glink.ARG_BACK_BUTTON");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The list is passed as parent only for layout parameters; addHeaderView on the next line
        // attaches the header.
        headerView = inflater.inflate(R.layout.item_articles_header, getListView(), false);
        getListView().addHeaderView(headerView);
        postAdapter = new BoardPostAdapter(getContext());
        postAdapter.setListener(BoardPostsCallback.create(this));
        postAdapter.attachToListView(getListView());
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(GlinkSdk.getTheme().primaryColor);
        refreshLayout.setOnRefreshListener(BoardRefreshListener.create(this));
        bindViews(view);
    }

    /**
     * Re-requests the current board's posts directly, without loading the channel again or hiding
     * the header and list.
     */
    static void reloadPosts(ArticleBoardFragment owner) {
        owner.getListView().clearChoices();
        owner.postAdapter.setBoardNo(owner.menuId);
    }

    /**
     * On error the current header and list are left as they are and only the refresh spinner is
     * stopped.
     */
    static void handleResult(ArticleBoardFragment owner, MootResponses.MootBoardPostsResponse response, PlugError error) {
        if (error != null) {
            owner.showError(error);
            owner.refreshLayout.setRefreshing(false);
        } else {
            owner.hideLoading();
            // the header is set up once, after the first successful load
            if (!owner.headerShown) {
                owner.setupMenuButton(owner.headerView);
                owner.headerShown = true;
            }
            owner.headerView.setVisibility(View.VISIBLE);
            owner.getListView().setVisibility(View.VISIBLE);
            owner.refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onItemClick(ListView l, View v, int position, long id) {
        // Header rows and any other item types are ignored; only post items open an article.
        if (l.getItemAtPosition(position) instanceof BoardPostAdapter.ListItem) {
            BoardPostAdapter.ListItem item = (BoardPostAdapter.ListItem) l.getItemAtPosition(position);
            // The lounge number comes from the SDK config, and the post number is narrowed to int.
            SdkNavigator.openArticleAt(GlinkSdk.getConfig().getLoungeNo(), this.menuId, (int) item.post.getPostNo());
        }
    }

    @Override
    public void resume() {
        super.resume();
        // Paired with the unregister in pause, so the adapter gets bus events only while the
        // fragment is resumed.
        EventBus.register(postAdapter);
        setMenuId(this.menuId);
    }

    @Override
    public void pause() {
        super.pause();
        EventBus.unregister(postAdapter);
    }
}
