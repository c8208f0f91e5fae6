/*
 * Shows a member's profile articles for one of three tabs (written, commented, liked) as an
 * endless-scrolling list with pull-to-refresh and a header showing the total count. onViewCreated
 * wires the list, adapter and scroll listener, then fetches the channel's cafe type before the
 * first reload. The adapter's reload resets paging and calls loadNextPage, which builds a cursor
 * from the last article, sends the request, and on success appends articles and advances page. The
 * fields page, loadedCount, totalCount, request and lastResponse are shared paging state: page -1
 * marks the end, and a non-null request blocks a second load.
 */
package com.naver.plug.cafe.ui.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.naver.plug.cafe.api.analytics.CafeRequests;
import com.naver.plug.cafe.model.Article;
import com.naver.plug.cafe.ui.board.item.ArticleItemHolder;
import com.naver.plug.cafe.ui.navigation.SdkNavigator;
import com.naver.plug.cafe.ui.parent.ListViewFragment;
import com.naver.plug.cafe.ui.profile.articles.ProfileTab;
import com.naver.plug.cafe.util.DisplayUtil;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

import java.util.ArrayList;

public class ProfileArticlesFragment extends ListViewFragment {

    private ProfileArticleAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String otherProfileId;
    private ProfileTab.TabType listType;
    private Request<Responses.ProfileArticles> request;
    /**
     * Latest successful response; in plug mode the like tab takes its next offset from it.
     */
    private Responses.ProfileArticles lastResponse;
    private String cafeType;
    private View header;
    /**
     * page counts loaded pages from 1 and becomes -1 once loading should stop; loadedCount sums
     * the articles received since the last reload; totalCount is the server's total shown in the
     * header.
     */
    private int page = 1, loadedCount = 0, totalCount = 0;

    public ProfileArticlesFragment(Context context) {
        super(context);
    }

    public static ProfileArticlesFragment newInstance(Context context, String profileId,
                                                      ProfileTab.TabType listType) {

        Bundle args = new Bundle();
        ProfileArticlesFragment fragment = new ProfileArticlesFragment(context);

        args.putString("com.naver.glink.OTHERPROFILE_ID", profileId);
        args.putSerializable("com.naver.glink.TYPE", listType);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the value sent under getPageString's parameter name. The write tab continues after
     * the last article's id. The comment tab sends the page counter, so after two loaded pages
     * page is 3 and the cursor is "3". In plug mode the like tab sends the server's next offset,
     * falling back to the last like time before any response; otherwise it sends the last like
     * time.
     */
    private String getCursor(Article lastArticle) {
        String result;

        switch (adapter.getListType()) {
            case WRITE:
                result = String.valueOf(lastArticle.articleId);
                break;
            case COMMENT:
                result = String.valueOf(page);
                break;
            case LIKE:
                if (GlinkSdk.isPlugMode()) {
                    if (lastResponse != null) {
                        result = String.valueOf(lastResponse.metadata.nextOffset);
                    } else {
                        result = lastArticle.likedItDateTime;
                    }
                } else {
                    result = lastArticle.likedItDateTime;
                }
                break;
            default:
                // The adapter limits its type to the three cases above, so this branch is not
                // reached.
                result = String.valueOf(-1);
                break;
        }
        return result;
    }

    /**
     * For the write tab and non-plug likes, a page with fewer than 10 articles ends the list (for
     * example, 7 articles means last page). Comments and plug-mode likes rely on the server's
     * flags, and a next offset of -1 also ends the like list.
     */
    private boolean isLastPage(Responses.ProfileArticles response) {
        boolean result = false;
        switch (adapter.getListType()) {
            case WRITE:
                if (response.articles.size() < 10) {
                    result = true;
                }
                break;
            case COMMENT:
                if (response.metadata.isLastPage) {
                    result = true;
                }
                break;
            case LIKE:
                if (GlinkSdk.isPlugMode()) {
                    if (response.metadata.lastPage
                            || response.metadata.nextOffset == -1) {
                        result = true;
                    }
                } else {
                    if (response.articles.size() < 10) {
                        result = true;
                    }
                }
                break;
            default:
                break;
        }
        return result;
    }

    private void updateCountView() {
        TextView countView = (TextView) header.findViewById(R.id.profile_articles_count);
        // The message format takes the total count; header is inflated in onViewCreated before any
        // load can run.
        countView.setText(String.format(resolveString(R.string.article_count_message), totalCount));
        countView.setVisibility(View.VISIBLE);
    }

    /**
     * Names the query parameter that carries getCursor's value, so the two switches must stay in
     * step; for example, plug-mode likes pair "offset" with the next offset.
     */
    private String getPageString() {
        String result;
        switch (adapter.getListType()) {
            case WRITE:
                result = "lastArticleId";
                break;
            case COMMENT:
                result = "page";
                break;
            case LIKE:
                if (GlinkSdk.isPlugMode()) {
                    result = "offset";
                } else {
                    result = "lastLikedItDateTime";
                }
                break;
            default:
                result = "lastArticleId";
                break;
        }
        return result;
    }

    private void loadNextPage() {
        // A pending request blocks any new load; onFinally clears it and reload cancels it.
        if (request == null) {
            String cursor = String.valueOf(-1);
            String pageString = "lastArticleId";

            // Only a list longer than three items with an article last pages from that article;
            // otherwise the first-page defaults are sent: cursor "-1" under lastArticleId.
            if (adapter != null) {
                if (adapter.getCount() > 3) {
                    if (adapter.getItem(adapter.getCount() - 1) instanceof Article) {
                        cursor = getCursor((Article) adapter.getItem(adapter.getCount() - 1));
                        pageString = getPageString();
                    }
                }
            }

            if (adapter != null) {
                // Empty-message markers are dropped first so they do not remain once new articles
                // are appended.
                adapter.removePlaceholders();
            }
            // Both modes send the same tab code, cursor, parameter name and profile id, to
            // different request builders.
            if (GlinkSdk.isGlinkMode()) {
                request = CafeApi.getMemberArticles(adapter.getListType().getCode(), cursor, pageString, otherProfileId);
            } else {
                request = CafeRequests.getMemberArticlesRequest(adapter.getListType().getCode(), cursor, pageString, otherProfileId);
            }
            request.execute(getContext(), new RequestListener<Responses.ProfileArticles>() {
                @Override
                public void onSuccess(Responses.ProfileArticles response) {
                    lastResponse = response;
                    loadedCount += response.articles.size();
                    // Outside the like tab, more loaded articles than the total count means nothing is left to load.
                    if (!ProfileTab.TabType.LIKE.equals(adapter.getListType())) {
                        if (response.metadata.totalCount < loadedCount) {
                            page = -1;
                            // Returning here skips the count update, the marker and the end check,
                            // leaves this response's articles unadded, and leaves page at -1 so
                            // scrolling stops loading.
                            return;
                        } else {
                            adapter.addAll(response.articles);

                            page += 1;
                        }
                    } else {
                        adapter.addAll(response.articles);
                        page += 1;
                    }

                    // A fresh reload that returns no articles puts the empty-message marker (view
                    // type 1) in the list.
                    if (loadedCount == 0) {
                        adapter.addPlaceholder();
                    }

                    // Checked after page was advanced, so the end flag overrides the increment.
                    if (isLastPage(response)) {
                        page = -1;
                    }

                    totalCount = response.metadata.totalCount;
                    updateCountView();
                    hideErrorView();
                }

                @Override
                public void onFailure(PlugError plugError) {
                    showError(plugError);
                }

                @Override
                public void onFinally(Responses.ProfileArticles response, PlugError plugError) {
                    // Runs after success or failure, freeing the slot for the next load and
                    // stopping the refresh spinner.
                    request = null;
                    SdkNavigator.onTabHidden();
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_profile_articles, null, false);
    }

    /**
     * Pull-to-refresh: clears the list selection and reloads from the first page.
     */
    final void refresh() {
        getListView().clearChoices();
        retry();
    }

    @Override
    public void retry() {
        if (adapter != null) {
            // Clears loaded articles but keeps the tab selection, then loads from the first page.
            adapter.reload(true, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            otherProfileId = getArguments().getString("com.naver.glink.OTHERPROFILE_ID");
            listType = (ProfileTab.TabType) getArguments().getSerializable("com.naver.glink.TYPE");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views, adapter and listeners are built only on a fresh creation; with saved state this
        // setup is skipped.
        if (savedInstanceState == null) {
            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
            swipeRefreshLayout.setColorSchemeColors(GlinkSdk.getTheme().primaryColor);

            swipeRefreshLayout.setOnRefreshListener(ProfileRefreshListener.create(this));
            swipeRefreshLayout.setProgressViewOffset(false, DisplayUtil.dpToPx(48.0F), DisplayUtil.dpToPx(112.0F));

            header = LayoutInflater.from(getContext()).inflate(R.layout.item_profile_articles_header, getListView(), false);
            getListView().addHeaderView(header);

            adapter = new ProfileArticleAdapter(getContext());
            setListAdapter(adapter);

            getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {

                    // Loads once the last visible row is within five of the end; for example, with
                    // 20 rows and row 16 visible, 16 + 5 = 21 > 20. A loadedCount of 0 stops it
                    // from firing before the first load or on an empty list, and page -1 stops it
                    // after the end.
                    if (loadedCount != 0 && view.getLastVisiblePosition() + 5 > totalItemCount
                            && page != -1) {
                        loadNextPage();
                    }
                }
            });

            view.findViewById(R.id.back).setOnClickListener(ViewClickListener.getInstance());

            // The first load waits for the channel's cafe type, which sets up the header and is
            // passed to every article row binding.
            ApiCache.loadCurrentChannel(getContext(), new RequestListener<Response>() {
                @Override
                public void onSuccess(Response response) {
                    if (response instanceof Responses.ArticleMenuInfo) {
                        cafeType = ((Responses.ArticleMenuInfo) response).cafeType;
                    }

                    // For cafe type "R" the header stays as invisible 48dp space, hiding the count
                    // while keeping the list offset.
                    if ("R".equals(cafeType)) {
                        header.setVisibility(View.INVISIBLE);
                        header.getLayoutParams().height = DisplayUtil.dpToPx(48.0F);
                    } else {
                        header.setVisibility(View.VISIBLE);
                    }

                    // First load: nothing to remove yet, but the tab is reset.
                    adapter.reload(false, true);
                }
            });
        }
    }

    @Override
    public void onItemClick(ListView listView, View view, int position, long l) {
        // Header and marker rows are not articles, so clicks on them do nothing.
        if (listView.getItemAtPosition(position) instanceof Article) {
            SdkNavigator.openArticle(((Article) listView.getItemAtPosition(position)).articleId);
        }
    }

    @Override
    public void onDataChanged() {
        // Reloads only while attached to a window.
        if (isAttachedToWindow()) {
            retry();
        }
    }

    /**
     * Holds Article rows mixed with Integer markers whose value is their own view type; an Article
     * with id -1 is drawn as a deleted row.
     */
    private class ProfileArticleAdapter extends ArrayAdapter<Object> {

        private ProfileTab.TabType listType;

        ProfileArticleAdapter(Context context) {
            super(context, 0, new ArrayList<>());
            listType = ProfileArticlesFragment.this.listType;
            // Any other tab type, null included, falls back to the write tab, so every switch over
            // getListType reaches a named case.
            if (!ProfileTab.TabType.WRITE.equals(listType)
                    && !ProfileTab.TabType.COMMENT.equals(listType)
                    && !ProfileTab.TabType.LIKE.equals(listType)) {
                listType = ProfileTab.TabType.WRITE;
            }
        }

        private View getArticleView(int position, View convertView, ViewGroup parent) {
            Article article = (Article) getItem(position);
            View articleView = convertView;
            if (articleView == null) {
                articleView = LayoutInflater.from(getContext()).inflate(
                        R.layout.item_articles_article, parent, false);
            }

            // The holder is cached in the view's tag so recycled rows reuse it.
            ArticleItemHolder viewHolder = (ArticleItemHolder) articleView.getTag();
            if (viewHolder == null) {
                viewHolder = new ArticleItemHolder(articleView);
                articleView.setTag(viewHolder);
            }

            viewHolder.bind(getContext(), article, null, cafeType);
            return articleView;
        }

        private View getEmptyView(View convertView, ViewGroup parent) {
            View emptyView = convertView;
            if (emptyView == null) {
                emptyView = LayoutInflater.from(getContext()).inflate(
                        R.layout.item_profile_articles_empty, parent, false);
                // Padding is set only on first inflation: one eighth of the list height in
                // landscape, otherwise one quarter (for example, an 800px-tall list gives 200px).
                if (GlinkSdk.isLandscape()) {
                    emptyView.setPadding(0, parent.getHeight() / 8, 0, 0);
                } else {
                    emptyView.setPadding(0, parent.getHeight() / 4, 0, 0);
                }
                emptyView.invalidate();
            }

            TextView emptyMessage = (TextView) emptyView.findViewById(R.id.tv_no_article_error);

            switch (getListType()) {
                case WRITE:
                    emptyMessage.setText(resolveString(R.string.error_no_article_wirte));
                    break;
                case COMMENT:
                    emptyMessage.setText(resolveString(R.string.error_no_article_comment));
                    break;
                case LIKE:
                    emptyMessage.setText(resolveString(R.string.error_no_article_like));
                    break;
                default:
                    break;
            }
            return emptyView;
        }

        private View getDeletedView(View convertView, ViewGroup parent) {
            View deletedView = convertView;
            if (deletedView == null) {
                deletedView = LayoutInflater.from(getContext()).inflate(
                        R.layout.item_articles_deleted_article, parent, false);
            }
            return deletedView;
        }

        ProfileTab.TabType getListType() {
            return listType;
        }

        void reload(boolean removeAllArticles, boolean resetTab) {
            if (removeAllArticles) {
                removeArticles();
            }
            // Paging restarts at page 1, and any pending request is cancelled, since loadNextPage
            // does nothing while one is pending.
            loadedCount = 0;
            page = 1;
            if (request != null) {
                request.cancel();
                request = null;
            }
            if (resetTab) {
                SdkNavigator.resetTab();
            }
            loadNextPage();
        }

        void addPlaceholder() {
            // Adds marker 1, which is drawn as the empty-message row.
            add(1);
        }

        void removeArticles() {
            // Walks backward so each removal does not shift the indexes still to visit.
            for (int i = getCount() - 1; i >= 0; i--) {
                if (getItem(i) instanceof Article) {
                    remove(getItem(i));
                }
            }
        }

        void removePlaceholders() {
            for (int i = getCount() - 1; i >= 0; i--) {
                // Drops every empty-message marker; marker 2 rows stay.
                if (getItem(i) instanceof Integer && getItem(i) == Integer.valueOf(1)) {
                    remove(1);
                }
            }
        }

        @Override
        public int getViewTypeCount() {
            // Must cover every value getItemViewType can return, 0 to 3.
            return 4;
        }

        // View types: 0 article, 1 empty message, 2 pending message, 3 deleted article.
        @Override
        public int getItemViewType(int position) {
            if (getItem(position) instanceof Article) {
                Article article = (Article) getItem(position);
                if (article != null) {
                    if (article.articleId == -1) {
                        return 3;
                    } else {
                        return 0;
                    }
                } else {
                    return 3;
                }
            } else {
                // Non-article items are Integer markers, returned as their own view type.
                return (int) getItem(position);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            switch (getItemViewType(position)) {
                case 0:
                    view = getArticleView(position, convertView, parent);
                    break;
                case 3:
                    view = getDeletedView(convertView, parent);
                    break;
                case 1:
                    view = getEmptyView(convertView, parent);
                    break;
                case 2:
                    view = convertView;
                    if (view == null) {
                        view = LayoutInflater.from(getContext()).inflate(
                                R.layout.item_profile_pending_message, parent, false);
                    }
                    break;
                default:
                    // Any marker value without a row layout fails here.
                    throw new IllegalStateException("\uc9c0\uc6d0\ud558\uc9c0 \uc54a\ub294 view type \uc785\ub2c8\ub2e4.");
            }
            return view;
        }
    }
}
