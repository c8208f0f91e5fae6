/*
 * Backs a ListView of cafe articles that loads more pages as the user scrolls. loadMenu resets
 * paging and, once the channel's cafe type is cached, requestArticles builds a request through
 * createRequest, which picks a search, a popular-keyword or a plain menu listing. Each successful
 * response becomes typed rows (notices first, then articles or one empty row); page 1 replaces the
 * list and later pages append to it. The scroll listener set up by attachToListView asks for the
 * next page near the bottom, and currentRequest and page together allow one request at a time and
 * stop loading after the last page.
 */
package com.naver.plug.cafe.ui.articles;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.analytics.ApiCache;
import com.naver.plug.cafe.api.analytics.CafeApi;
import com.naver.plug.cafe.model.Article;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.article.ArticleActions;
import com.naver.plug.cafe.ui.board.item.ArticleItemHolder;
import com.naver.plug.cafe.ui.board.item.NoticeItemHolder;
import com.naver.plug.cafe.util.CafePrefs;
import com.naver.plug.cafe.util.DisplayUtil;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

import java.util.ArrayList;
import java.util.List;

public class ArticleAdapter extends ArrayAdapter<ArticleAdapter.ArticleItem> {
    /**
     * Row view types. getItemViewType returns these directly, so they must stay within 0 to
     * getViewTypeCount() - 1, and adding one means raising that count.
     */
    private static final int ARTICLE_VIEW = 0;
    private static final int NOTICE_VIEW = 1;
    private static final int EMPTY_VIEW = 2;
    private static final int MESSAGE_VIEW = 3;

    /**
     * Page size sent with search and menu listings; the popular-keyword request takes no size.
     */
    private static final int ARTICLES_PER_PAGE = 20;

    private Menu menu;
    /**
     * Last successful response. In plain listing mode its metadata.lastArticleId is the cursor for
     * the next page, and loadMenu nulls it so the next listing starts from -1.
     */
    protected Responses.ArticleListResponse lastResponse;
    private SortType sortType = SortType.NEWEST;
    /**
     * Set by markListEnded; when true, an empty article page adds no empty-state row.
     */
    private boolean listEnded;

    /**
     * Non-null only while a request is in flight. loadNextPageIfNeeded checks it so scrolling does
     * not start a second request, and loadMenu cancels it.
     */
    private Request<Responses.ArticleListResponse> currentRequest;
    private String searchQuery;
    /**
     * Fetched once from the current channel and reused across loadMenu calls; it is passed to each
     * article row's holder.
     */
    private String cafeType;
    private String keyword;

    private AbsListView.OnScrollListener scrollListener;
    private LoadListener listener;
    /**
     * -1 means no menu; requestArticles then does nothing unless the SDK's menu list is enabled.
     */
    private int menuId;

    /**
     * Pages loaded so far: 0 after loadMenu until the first page arrives, and -1 once the end is
     * reached, which stops further scroll loads.
     */
    private int page;

    public ArticleAdapter(Context context) {
        super(context, 0);
    }

    /**
     * Turns one response into rows: first the notices whose ids are not in the stored
     * hidden-notice ids, then one row per article. An empty articles list gives a single
     * EMPTY_VIEW row, or no article rows at all after markListEnded. notices may be null, but
     * articles must be non-null.
     */
    private List<ArticleItem> buildItems(final Responses.ArticleListResponse response) {
        final List<ArticleItem> items = new ArrayList<>();
        List<Integer> hiddenIds = CafePrefs.getHiddenNoticeIds(getContext());

        if (response.notices != null) {
            for (final Article a : response.notices) {
                if (!hiddenIds.contains(a.articleId)) {
                    items.add(new ArticleItem(NOTICE_VIEW, a));
                }
            }
        }

        if (response.articles.isEmpty() && !listEnded) {
            items.add(new ArticleItem(EMPTY_VIEW, null));
        } else if (!response.articles.isEmpty()) {
            for (final Article a : response.articles) {
                items.add(new ArticleItem(ARTICLE_VIEW, a));
            }
        }
        return items;
    }

    private void applyBottomPadding(final int position, final View view) {
        // Only the last row gets 5dp bottom padding. Every other row is set to 0, so a recycled
        // view that was once last loses its padding.
        final int paddingBottom = position == this.getCount() - 1 ? DisplayUtil.dpToPx(5.0f) : 0;
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), paddingBottom);
    }

    private void requestArticles(final boolean showProgress) {
        // With no menu and the menu list disabled, nothing is requested and the load listener is
        // not called.
        if (menuId != -1 || GlinkSdk.isMenuListEnabled()) {
            // Captured for the callbacks. For example, with page 1 loaded this asks for page 2,
            // and onLoaded later reports step 2.
            final int nextPage = page + 1;
            currentRequest = createRequest(nextPage);
            currentRequest.showProgress(showProgress)
                    .execute(getContext(), new RequestListener<Responses.ArticleListResponse>() {
                @Override
                public void onSuccess(final Responses.ArticleListResponse response) {
                    // Page 1 replaces the rows only at this point, so the old list stays visible
                    // until new data arrives.
                    if (nextPage == 1) {
                        clear();

                        // menu 는 한번만 한다.
                        if (menu == null) {
                            menu = response.menu;
                        }
                    }
                    addAll(buildItems(response));
                    // Kept as the cursor source for the next plain-listing page. After this, page
                    // becomes -1 at the end or advances by one, for example from 0 to 1 after the
                    // first page.
                    lastResponse = response;

                    // 끝에 다다르면 more 이 사라짐.
                    page = hasReachedEnd(response) ? -1 : page + 1;
                }

                @Override
                public void onFinally(final Responses.ArticleListResponse responseObject, final PlugError error) {
                    // Runs after success or failure: it posts the Placeholder event, reports the
                    // page number and the response or error to the listener, then frees
                    // currentRequest so the next scroll can load again.
                    EventBus.post(new ArticleListFragment.Placeholder());
                    if (listener != null) {
                        listener.onLoaded(nextPage, responseObject, error);
                    }
                    currentRequest = null;
                }
            });
        }
    }

    private void loadNextPageIfNeeded() {
        // 이미 다 불러온 경우를 제외, 따로 요청 중이지 않을 때만 비동기 요청
        if (currentRequest == null && page != -1) {
            requestArticles(false);
        }
    }

    /**
     * An empty page always ends paging. Otherwise search results use metadata.isLastPage and every
     * other mode uses metadata.isLast.
     */
    private boolean hasReachedEnd(final Responses.ArticleListResponse response) {
        if (response.articles.isEmpty()) {
            return true;
        }

        return hasSearchQuery() ? response.metadata.isLastPage : response.metadata.isLast;
    }

    private boolean hasSearchQuery() {
        return !TextUtils.isEmpty(searchQuery);
    }

    private boolean hasKeyword() {
        return !TextUtils.isEmpty(keyword);
    }

    /**
     * A search query takes precedence over a keyword, and a keyword over the plain listing. Search
     * pages by number with ARTICLES_PER_PAGE and the sort value. The popular request uses only the
     * keyword, so pageNo is unused there. The plain listing pages by cursor.
     */
    protected Request<Responses.ArticleListResponse> createRequest(final int pageNo) {
        final Request<Responses.ArticleListResponse> request;

        if (hasSearchQuery()) {
            request = CafeApi.searchArticles(menuId, this.searchQuery, pageNo,
                                                      ARTICLES_PER_PAGE, this.sortType.getValue());
        } else if (hasKeyword()) {
            request = CafeApi.getPopularArticles(this.keyword);
        } else {
            // -1 on the first page after loadMenu, when no response is kept yet.
            final int lastArticleId = lastResponse == null ? -1 : lastResponse.metadata.lastArticleId;
            request = CafeApi.getArticles(menuId, lastArticleId, ARTICLES_PER_PAGE);
        }
        return request;
    }

    /* package */ void markListEnded() {
        this.listEnded = true;
    }

    /* package */ void searchByKeyword(final int menuId, final String keyword) {
        // The keyword stays set, so later loads without a search query also fetch popular
        // articles.
        this.keyword = keyword;
        this.loadMenu(menuId, true);
    }

    public void loadMenu(final int menuId, final boolean showProgress) {
        // Drops any in-flight request before the paging state it depends on is reset.
        if (this.currentRequest != null) {
            this.currentRequest.cancel();
            this.currentRequest = null;
        }
        this.menuId = menuId;
        // Page 0 with no kept menu or response means the next request is page 1, which clears the
        // rows and takes the response's menu. The scroll listener stays idle until that page
        // arrives.
        this.page = 0;

        menu = null;
        lastResponse = null;

        // Article rows need cafeType, so the first load waits for the channel info; articles are
        // requested only from its onSuccess.
        if (cafeType == null) {
            ApiCache.loadCurrentChannel(getContext(), new RequestListener<Response>() {
                @Override
                public void onSuccess(final Response channelInfo) {
                    cafeType = ((Responses.ArticleMenuInfo) channelInfo).cafeType;
                    requestArticles(showProgress);
                }
            });
        } else {
            this.requestArticles(showProgress);
        }
    }

    /* package */ void setScrollListener(final AbsListView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Replaces any scroll listener already on the list, so an outside listener must go through
     * setScrollListener to keep getting events.
     */
    public void attachToListView(final ListView listView) {
        listView.setAdapter(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem,
                                 final int visibleItemCount, final int totalItemCount) {
                // Before the first page arrives (page 0), scroll positions trigger no prefetch and
                // are not forwarded.
                if (page != 0) {
                    // Loads ahead when fewer than 10 rows lie past the last visible one. For
                    // example, total 40, first 25 and visible 8 give 33 + 10 = 43 > 40, so the
                    // next page is requested.
                    if (totalItemCount < firstVisibleItem + visibleItemCount + 10) {
                        loadNextPageIfNeeded();
                    }
                    if (scrollListener != null) {
                        scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                // State changes are forwarded whatever the page is.
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }
        });
    }

    /* package */ void searchMenu(final Menu menu, final String searchQuery, final SortType sortType) {
        this.searchQuery = searchQuery;

        // Rows are cleared at once. Only a non-empty query changes the sort and starts a load; an
        // empty one leaves the list empty with no request.
        clear();

        if (!TextUtils.isEmpty(searchQuery)) {
            this.sortType = sortType;

            this.loadMenu(menu.getMenuId(), true);
        }
        // Set after loadMenu, which nulls menu, so the given menu survives and the page-1 callback
        // does not replace it with the response's menu.
        this.menu = menu;
    }

    /**
     * A deleted or hidden article leaves the list.
     */
    public void onEvent(final ArticleActions.ArticleDeletedEvent event) {
        // Walks backward so that removing a row does not shift the rows still to be checked. Rows
        // without an article (empty and message rows) are skipped.
        for (int i = getCount() - 1; i >= 0; i--) {
            final Article article = getItem(i).article;
            if (article != null && article.articleId == event.articleNo) {
                remove(getItem(i));
            }
        }
    }

    public void setLoadListener(final LoadListener listener) {
        this.listener = listener;
    }

    public void addMessage(final String message) {
        // MESSAGE_VIEW serves as both the message type and the view type.
        this.add(new MessageItem(MESSAGE_VIEW, message));
    }

    @Override
    public int getItemViewType(final int position) {
        final ArticleItem articleItem = getItem(position);
        return articleItem.viewType;
    }

    @Override
    public int getViewTypeCount() {
        // One per view type constant above.
        return 4;
    }

    @Override
    public View getView(final int position, final View view, final ViewGroup parent) {
        final View result;
        final int viewType = getItemViewType(position);

        switch (viewType) {
        case ARTICLE_VIEW:
            result = view != null ? view
                    : LayoutInflater.from(getContext()).inflate(R.layout.item_articles_article, parent, false);
            // ListView hands back a convertView only for the same view type, so its tag holds the
            // holder this branch set earlier.
            ArticleItemHolder articleHolder = (ArticleItemHolder) result.getTag();
            if (articleHolder == null) {
                articleHolder = new ArticleItemHolder(result);
                result.setTag(articleHolder);
            }
            // Article rows also get the search query and the cafe type; notice rows do not.
            articleHolder.bind(this.getContext(), getItem(position).article, searchQuery, cafeType);
            applyBottomPadding(position, result);
            break;
        case NOTICE_VIEW:
            result = view != null ? view
                    : LayoutInflater.from(getContext()).inflate(R.layout.item_articles_notice, parent, false);
            NoticeItemHolder noticeHolder = (NoticeItemHolder) result.getTag();
            if (noticeHolder == null) {
                noticeHolder = new NoticeItemHolder(result);
                result.setTag(noticeHolder);
            }
            noticeHolder.bind(this.getContext(), getItem(position).article);
            break;
        case EMPTY_VIEW:
            result = view != null ? view : LayoutInflater.from(getContext())
                                                          .inflate(R.layout.item_profile_articles_empty, parent, false);
            // Padding is set only when the view is freshly inflated, 80dp on tablets and 40dp
            // otherwise; recycled views keep it. Empty and message rows share this layout.
            if (view == null) {
                final int verticalMargin = GlinkSdk.isTablet() ? DisplayUtil.dpToPx(80.0f) : DisplayUtil.dpToPx(40.0f);
                result.setPadding(0, verticalMargin, 0, verticalMargin);
            }
            final TextView textView = (TextView) result.findViewById(R.id.tv_no_article_error);
            textView.setText(R.string.article_empty);
            break;
        case MESSAGE_VIEW:
            result = view != null ? view : LayoutInflater.from(getContext())
                                                          .inflate(R.layout.item_profile_articles_empty, parent, false);
            if (view == null) {
                final int verticalMargin = GlinkSdk.isTablet() ? DisplayUtil.dpToPx(80.0f) : DisplayUtil.dpToPx(40.0f);
                result.setPadding(0, verticalMargin, 0, verticalMargin);
            }
            // Falls back to empty text when the row is not a MessageItem.
            final ArticleAdapter.ArticleItem articleItem = getItem(position);
            final String message = (articleItem instanceof ArticleAdapter.MessageItem)
                                 ? ((ArticleAdapter.MessageItem) articleItem).message : "";
            final TextView textView2 = (TextView) result.findViewById(R.id.tv_no_article_error);
            textView2.setText(message);
            break;
        default:
            // Thrown for any viewType outside 0 to 3.
            throw new IllegalStateException("지원하지 않는 view type 입니다.");
        }

        return result;
    }

    public interface LoadListener {
        void onLoaded(final int step, final Responses.ArticleListResponse response, final PlugError error);
    }

    /**
     * article is null for empty and message rows.
     */
    public static class ArticleItem {
        public final int viewType;
        public final Article article;

        ArticleItem(final int viewType, final Article article) {
            this.viewType = viewType;
            this.article = article;
        }
    }

    public static class MessageItem extends ArticleItem {
        /**
         * Always equal to viewType, because the constructor passes the same value to both.
         */
        public final int messageType;
        public final String message;

        MessageItem(final int messageType, final String message) {
            super(messageType, null);
            this.messageType = messageType;
            this.message = message;
        }
    }

    public enum SortType {
        /**
         * value is the sort parameter passed to searchArticles.
         */
        NEWEST(0), ACC(1);

        final int value;

        SortType(final int bValue) {
            value = bValue;
        }

        public int getValue() {
            return this.value;
        }
    }

}
