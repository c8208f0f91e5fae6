/*
 * Backs a list of popular articles, holding header, article and footer rows as ListEntry items in
 * one ArrayAdapter. refresh cancels any load still running, empties the list and requests popular
 * articles. On success the rows are rebuilt as one header, then the articles, then a footer only
 * when at least three articles arrived. getView picks one of three layouts by each entry's
 * viewType and binds article rows through a PopularItemHolder kept in the view's tag. The
 * registered ErrorCallback hears the end of every load.
 */
package com.naver.plug.cafe.ui.articles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.analytics.CafeApi;
import com.naver.plug.cafe.model.Article;
import com.naver.plug.cafe.ui.board.item.PopularItemHolder;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

public class BoardListAdapter extends ArrayAdapter<BoardListAdapter.ListEntry> {
    private boolean hasMore;
    private ErrorCallback errorCallback;
    /**
     * Set while a load is running and reset to null when that load succeeds or finishes, so the
     * next refresh cancels only a request that may still deliver.
     */
    private Request<Responses.ArticleListResponse> pendingRequest;

    public interface ErrorCallback {
        /**
         * Called from onFinally, so it runs after every load, not only failed ones, with whatever
         * body and error the request reports.
         */
        void onError(Responses.ArticleListResponse response, PlugError error);
    }

    // viewType: 0 article, 1 header, 2 footer
    public static class ListEntry {
        public Article article;
        public int viewType;

        public ListEntry(int viewType, Article article) {
            this.viewType = viewType;
            this.article = article;
        }
    }

    public BoardListAdapter(Context context) {
        super(context, 0);
    }

    public void addHeader() {
        add(new ListEntry(1, null));
    }

    public void addArticles(Responses.ArticleListResponse articles) {
        for (Article article : articles.articles) {
            add(new ListEntry(0, article));
        }
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    public void addFooter(boolean hasMore) {
        if (hasMore) {
            add(new ListEntry(2, null));
        }
    }

    public void refresh() {
        fetchArticles();
    }

    private void fetchArticles() {
        // Cancelling the earlier request first keeps an old response from adding its rows to the
        // list that is about to be rebuilt.
        if (this.pendingRequest != null) {
            this.pendingRequest.cancel();
            this.pendingRequest = null;
        }
        clear();
        notifyDataSetInvalidated();

        this.pendingRequest = CafeApi.getPopularArticles("H");
        this.pendingRequest.execute(getContext(), new RequestListener<Responses.ArticleListResponse>() {
            @Override
            public void onSuccess(Responses.ArticleListResponse body) {
                BoardListAdapter.this.pendingRequest = null;
                // An empty result leaves the list empty, with no header or footer. Example: 5
                // articles give hasMore true and 7 entries (header, 5 articles, footer); 2
                // articles give hasMore false and 3 entries.
                if (body.articles.size() != 0) {
                    BoardListAdapter.this.hasMore = body.articles.size() >= 3;
                    BoardListAdapter.this.addHeader();
                    BoardListAdapter.this.addArticles(body);
                    BoardListAdapter.this.addFooter(BoardListAdapter.this.hasMore);
                }
            }

            @Override
            public void onFinally(Responses.ArticleListResponse body, PlugError error) {
                BoardListAdapter.this.pendingRequest = null;
                if (BoardListAdapter.this.errorCallback != null) {
                    BoardListAdapter.this.errorCallback.onError(body, error);
                }
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return ((ListEntry) getItem(position)).viewType;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rootView = null;
        switch (getItemViewType(position)) {
            case 0:
                if (view == null) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_popular_article, parent, false);
                }
                PopularItemHolder holder = (PopularItemHolder) view.getTag();
                if (holder == null) {
                    holder = new PopularItemHolder(view);
                    view.setTag(holder);
                }
                ListEntry entry = getItem(position);
                rootView = view;
                if (entry != null) {
                    // isLast is true only for the final entry in the list, so when a footer
                    // follows, no article row is last; PopularItemHolder uses both flags to set
                    // its right margin.
                    holder.bind(getContext(), entry, position == getCount() - 1, this.hasMore);
                    break;
                }
                break;
            case 1:
                if (view == null) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_popular_header, parent, false);
                }
                rootView = view;
                break;
            case 2:
                if (view == null) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_popular_footer, parent, false);
                }
                rootView = view;
                break;
            default:
                // Any viewType outside 0 to 2 is rejected here.
                throw new IllegalStateException("지원하지 않는 view type 입니다.");
        }
        return rootView;
    }
}
