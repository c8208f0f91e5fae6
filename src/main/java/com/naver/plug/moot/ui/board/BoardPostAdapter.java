/*
 * Feeds a ListView with either one board's posts or keyword search results, loaded page by page.
 * setBoardNo resets paging and starts the first request. Scrolling to the bottom asks for the next
 * page only while no request is pending. Responses come back through the static onPostsLoaded and
 * onSearchLoaded, which replace or append items, store the new paging, and then call
 * finishRequest. finishRequest notifies the PostsCallback and clears the pending request. getView
 * draws each item by its view type: 0 is a post, 1 a notice, 2 the empty placeholder and 3 a
 * message.
 */
package com.naver.plug.moot.ui.board;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.articles.ArticleListFragment;
import com.naver.plug.cafe.util.DisplayUtil;
import com.naver.plug.cafe.util.ImageLoader;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootApi;
import com.naver.plug.moot.api.request.MootRequest;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Paging;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.ui.board.item.NoticeViewHolder;
import com.naver.plug.moot.ui.board.item.PostViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoardPostAdapter extends ArrayAdapter<BoardPostAdapter.ListItem> {

    /**
     * viewType must stay in 0..3, the range getViewTypeCount declares. post is null for types 2
     * and 3.
     */
    public static class ListItem {
        final public int viewType;
        final public Post post;

        ListItem(int viewType, Post post) {
            this.viewType = viewType;
            this.post = post;
        }
    }

    /**
     * A type-3 row whose text fills the error layout. The text is assigned after construction.
     */
    public static class MessageItem extends ListItem {
        protected MessageItem() {
            super(3, null);
        }
        public String text;
    }

    /**
     * 0 requests lounge-wide posts, -1 makes requestPosts do nothing, and any other value selects
     * that board.
     */
    private int boardNo;
    private Menu menu;
    private String searchKeyword;
    /** Order of search results, RECENT or ACCURACY. */
    String searchSort;
    private PostsCallback listener;
    private AbsListView.OnScrollListener scrollListener;

    /**
     * Non-null while a load is in flight. loadNextIfIdle relies on this to allow only one request
     * at a time.
     */
    private MootRequest<MootResponses.MootBoardPostsResponse> request;
    /**
     * True after setBoardNo, so the first response clears the old rows. It is false after every
     * successful load, so later pages append.
     */
    boolean replaceOnLoad = true;
    /**
     * Recomputed from each successful response's paging. While true, scrolling to the bottom loads
     * nothing more.
     */
    boolean noMorePages = false;

    /**
     * setBoardNo resets this, and each successful response replaces it with the response's paging.
     */
    Paging paging = Paging.FIRST_PAGE.copy();
    /**
     * The end position (first visible + visible count) last handled at the bottom, so each bottom
     * position triggers a load at most once.
     */
    private int lastScrollEnd;
    /**
     * Set to totalItemCount - 1 when the bottom is reached. toItems reads it to decide whether an
     * empty page shows the placeholder.
     */
    private int lastVisibleIndex = 0;

    BoardPostAdapter(Context context) {
        super(context, 0);
    }

    public interface PostsCallback {
        void onResult(MootResponses.MootBoardPostsResponse response, PlugError error);
    }

    /**
     * Existing rows are not cleared here. replaceOnLoad makes the first response clear them, so
     * old posts stay visible until new ones arrive.
     */
    public void setBoardNo(int boardNo) {
        // The old request is cancelled and dropped before paging is reset, so the request started
        // below is the only one tracked.
        if (request != null) {
            request.cancel();
            request = null;
        }
        paging.reset();

        this.boardNo = boardNo;
        replaceOnLoad = true;
        lastScrollEnd = 0;
        lastVisibleIndex = 0;

        menu = null;

        requestPosts();
    }

    void setScrollListener(AbsListView.OnScrollListener l) {
        scrollListener = l;
    }

    public void attachToListView(ListView listView) {
        listView.setAdapter(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                switch(view.getId())
                {
                    case android.R.id.list:
                        // load more only once for each end position reached
                        int lastScrollEndTemp = firstVisibleItem + visibleItemCount;
                        // Example: first 20, visible 10, total 30 gives an end of 30, which equals
                        // the total. lastScrollEnd becomes 30 and lastVisibleIndex 29. Because the
                        // total is at least 30 and more pages exist, the next page loads.
                        if (lastScrollEndTemp == totalItemCount && lastScrollEnd != lastScrollEndTemp) {
                            lastScrollEnd = lastScrollEndTemp;
                            lastVisibleIndex = totalItemCount-1;
                            // Lists shorter than 30 rows never load more. The outer scroll
                            // listener also hears onScroll only in this bottom-reached case.
                            if (totalItemCount >= 30 && !noMorePages) {
                                if (totalItemCount < firstVisibleItem + visibleItemCount + 15)
                                    loadNextIfIdle();

                                if (scrollListener != null)
                                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                            }
                        }
                }
            }

            // Scroll-state changes are always passed to the outer listener, unlike onScroll.
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null)
                    scrollListener.onScrollStateChanged(view, scrollState);
            }
        });
    }

    private void loadNextIfIdle() {
        if (request == null)
            requestPosts();
    }

    /**
     * Rows are cleared at once. A non-empty keyword starts a search on the menu's id through
     * setBoardNo, while an empty keyword starts no request here.
     */
    void setMenuAndKeyword(Menu m, String key)
    {
        searchKeyword = key;
        clear();
        if (!TextUtils.isEmpty(searchKeyword))
            setBoardNo(m.getMenuId());
        // This must come after setBoardNo, which sets menu to null; in the other order the menu
        // would be lost.
        menu = m;
    }

    void setListener(PostsCallback listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).viewType;
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires every view type to lie in [0, count). Four covers types 0 to 3.
        return 4;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Recycled views are reused as they are. Each type keeps its holder in the view's tag, so
        // inflating and finding views happen once per recycled view.
        switch (getItemViewType(position)) {
            case 0:
                if (view == null) {
                    view = LayoutInflater.from(this.getContext()).inflate(R.layout.item_articles_article_moot, parent, false);
                }

                PostViewHolder holder = (PostViewHolder) view.getTag();
                if (holder == null) {
                    holder = new PostViewHolder(view);
                    view.setTag(holder);
                }
                holder.bindPost(this.getContext(), getItem(position).post, searchKeyword);
                applyLastItemPadding(position, view);
                break;
            case 1:
                if (view == null) {
                    view = LayoutInflater.from(this.getContext()).inflate(R.layout.item_articles_notice, parent, false);
                }

                NoticeViewHolder noticeHolder = (NoticeViewHolder) view.getTag();
                if (noticeHolder == null) {
                    noticeHolder = new NoticeViewHolder(view);
                    view.setTag(noticeHolder);
                }
                noticeHolder.bindNotice(this.getContext(), getItem(position).post);
                break;
            // Which empty view is used depends on searchKeyword being non-null, not on it being
            // non-empty.
            case 2:
                // empty item
                if (searchKeyword != null) {
                    view = getEmptySearchView(parent, view);
                } else {
                    view = obtainEmptyView(parent, view);
                }
                break;
            // Padding is applied only when the view is inflated; recycled views keep it. A type-3
            // row that is not a MessageItem shows an empty string.
            case 3:
                //Error case
                if (view == null) {
                    view = LayoutInflater.from(this.getContext()).inflate(R.layout.item_profile_articles_empty, parent, false);
                    // 80dp of top and bottom padding on tablets and 40dp on phones, the same
                    // values the empty views use.
                    int emptyviewPadding;
                    if (GlinkSdk.isTablet()) {
                        emptyviewPadding = DisplayUtil.dpToPx(80.0F);
                    } else {
                        emptyviewPadding = DisplayUtil.dpToPx(40.0F);
                    }
                    view.setPadding(0, emptyviewPadding, 0, emptyviewPadding);
                }

                ListItem item = getItem(position);
                String msg = item instanceof MessageItem ? ((MessageItem) item).text : "";

                ((TextView) view.findViewById(R.id.tv_no_article_error)).setText(msg);
                break;
            default:
                throw new IllegalStateException("지원하지 않는 view type 입니다.");
        }
        return view;
    }

    /**
     * Same layout as the message rows, but always with the fixed no-articles text.
     */
    private View obtainEmptyView(ViewGroup parent, View view) {
        if (view == null) {
            view = LayoutInflater.from(this.getContext()).inflate(R.layout.item_profile_articles_empty, parent, false);

            int emptyviewPadding;
            if (GlinkSdk.isTablet()) {
                emptyviewPadding = DisplayUtil.dpToPx(80.0F);
            } else {
                emptyviewPadding = DisplayUtil.dpToPx(40.0F);
            }
            view.setPadding(0, emptyviewPadding, 0, emptyviewPadding);
        }

        ((TextView) view.findViewById(R.id.tv_no_article_error)).setText(R.string.article_empty);
        return view;
    }

    /**
     * Unlike the non-search empty view, the image and message are set on every bind, not only when
     * the view is inflated.
     */
    private View getEmptySearchView(ViewGroup parent, View view) {
        if (view == null) {
            ImageLoader.getInstance().debug(this.getClass().getSimpleName() + ": " + searchKeyword);

            view = LayoutInflater.from(this.getContext()).inflate(R.layout.item_empty, parent, false);

            int emptyviewPadding;
            if (GlinkSdk.isTablet()) {
                emptyviewPadding = DisplayUtil.dpToPx(80.0F);
            } else {
                emptyviewPadding = DisplayUtil.dpToPx(40.0F);
            }
            view.setPadding(0, emptyviewPadding, 0, emptyviewPadding);
        }

        ImageView imageView = (ImageView) view.findViewById(R.id.empty_image);
        imageView.setImageResource(R.drawable.cf_icon_error_info);

        TextView tvEmptyMessage = (TextView) view.findViewById(R.id.empty_message);
        tvEmptyMessage.setText(R.string.empty_search_articles_message);
        return view;
    }

    private void requestPosts() {
        // With no board set, or the SDK not initialized, nothing loads and request stays null.
        if (boardNo == -1 || !GlinkSdk.isInitialized()) {
            return;
        }
        // If there are no next-page parameters yet, initNext creates them before they are read
        // below.
        if(paging.getNextPageParams() == null){
            paging.initNext();
        }

        if (TextUtils.isEmpty(searchKeyword)) {
            // Example: lounge 7 with board 3 gives "/lounges/7/boards/3/posts". Board 0 gives
            // "/lounges/7/posts".
            final String boardPath = boardNo == 0 ? "/lounges/" + GlinkSdk.getConfig().getLoungeNo() + "/posts"
                    : "/lounges/" + GlinkSdk.getConfig().getLoungeNo() + "/boards/" + boardNo + "/posts";

            request = MootApi.getPosts(boardPath, paging.getNextPageParams(), BoardPostsListener.create(this), BoardErrorListener.create(this));
        } else {
            final String boardPath = "/lounges/" + GlinkSdk.getConfig().getLoungeNo() + "/searchByKeywords";

            // The search covers one board when one is chosen (0 is all boards).
            Map<String, String> params = new HashMap<>(paging.getNextPageParams());
            if (boardNo > 0) {
                params.put("boardNo", String.valueOf(boardNo));
            }
            params.put("sort", searchSort);
            request = MootApi.searchPosts(boardPath, searchKeyword, params, BoardPostsListener2.create(this), BoardPostsErrorListener.create(this));
        }
    }

    /**
     * Only the request is finished. Rows, paging and replaceOnLoad stay as they were, so a retry
     * picks up from the same page.
     */
    static void onPostsError(BoardPostAdapter adapter, PlugError error) {
        adapter.finishRequest(null, error);
    }

    /**
     * The steps run in order: clear if replacing, take the new paging, switch to appending, set
     * noMorePages, add the rows, then notify. The callback therefore sees the updated rows and
     * state.
     */
    static void onPostsLoaded(BoardPostAdapter adapter, MootResponses.MootBoardPostsResponse response) {
        if (adapter.replaceOnLoad) {
            adapter.clear();
        }
        adapter.paging = response.paging;
        adapter.replaceOnLoad = false;
        adapter.noMorePages = !response.paging.hasNextPage();
        adapter.addAll(adapter.toItems(response));
        adapter.finishRequest(response, null);
    }

    static void onSearchError(BoardPostAdapter adapter, PlugError error) {
        adapter.finishRequest(null, error);
    }

    /**
     * Same steps as onPostsLoaded, used for search responses.
     */
    static void onSearchLoaded(BoardPostAdapter adapter, MootResponses.MootBoardPostsResponse response) {
        if (adapter.replaceOnLoad) {
            adapter.clear();
        }
        adapter.paging = response.paging;
        adapter.replaceOnLoad = false;
        adapter.noMorePages = !response.paging.hasNextPage();
        adapter.addAll(adapter.toItems(response));
        adapter.finishRequest(response, null);
    }

    /**
     * An empty page gives one type-2 placeholder only while lastVisibleIndex is under 30. On a
     * first load (index 0) the placeholder shows. After the bottom of a 40-row list has been
     * reached (index 39), an empty page adds nothing.
     */
    private List<ListItem> toItems(MootResponses.MootBoardPostsResponse response) {
        final List<ListItem> items = new ArrayList<ListItem>();

        if(response.data.size() == 0 && lastVisibleIndex < 30){
            items.add(new ListItem(2, null));
        } else {
            for (Post post : response.data) {
                items.add(new ListItem(0, post));
            }
        }

        return items;
    }

    /**
     * Exactly one of response and error is non-null. request is cleared last, so no further load
     * can start until the callback has run.
     */
    private void finishRequest(MootResponses.MootBoardPostsResponse response, PlugError error) {
        EventBus.post(new ArticleListFragment.Placeholder());

        if (listener != null) {
            listener.onResult(response, error);
        }
        request = null;
    }

    private void applyLastItemPadding(int position, View view) {
        // 마지막 아이템이면 아래쪽에 패딩 처리해야됨
        int lastItemPaddingBottom = (position == getCount() - 1) ? DisplayUtil.dpToPx(5.0F) : 0;
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), lastItemPaddingBottom);
    }
}
