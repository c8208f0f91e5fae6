/*
 * Shows one profile tab's posts (written, liked or commented) in a paged list with a count header,
 * pull-to-refresh and load-more on scroll. onViewCreated builds the list, then fetches the current
 * channel, and its callback calls the adapter's reload. reload resets paging state, cancels any
 * in-flight request and calls loadPosts. loadPosts picks the endpoint by tab type and sends one
 * request at a time, guarded by the request field; onPostsLoaded or onPostsFailed clears that
 * field so the next load can run. The adapter holds Post items plus an Integer marker that renders
 * the empty-tab message when the first page comes back empty.
 */
package com.naver.plug.moot.ui.profile;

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
import com.naver.plug.cafe.ui.navigation.SdkNavigator;
import com.naver.plug.cafe.ui.parent.ListViewFragment;
import com.naver.plug.cafe.ui.profile.articles.ProfileTab;
import com.naver.plug.cafe.util.DisplayUtil;
import com.naver.plug.cafe.util.ImageLoader;
import com.naver.plug.cafe.util.ProfileStats;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.request.MootApi;
import com.naver.plug.moot.api.request.MootRequest;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Paging;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.ui.board.item.PostViewHolder;

import java.util.ArrayList;

public class ProfileArticlesFragment extends ListViewFragment {

    /**
     * Created in onViewCreated; holds Post objects and, for an empty tab, a single Integer 1
     * marker.
     */
    ArticleAdapter adapter;

    SwipeRefreshLayout swipeRefreshLayout;

    private View headerView;
    private String cafeType;
    private ProfileTab.TabType profileType;
    /**
     * Shown in the header; loadPosts copies it from ProfileStats for the tab type rather than
     * counting loaded posts.
     */
    private int articleCount = 0;

    /**
     * Value of firstVisible plus visible at the last bottom-of-list scroll event, so the listener
     * fires once per new bottom; reset to 0 on failure and reload so the same position can trigger
     * again.
     */
    private int lastScrollPosition;
    /**
     * Only ever 1 or -1 here; -1 means the server reported no further page and blocks
     * scroll-triggered loads.
     */
    int nextPage = 1;
    /**
     * True until a non-empty page arrives; while true, onPostsLoaded clears the adapter before
     * adding rows.
     */
    boolean firstPage = true;
    boolean lastPage = false;
    /**
     * Cursor whose next-page params go into each request; onPostsLoaded replaces it with the
     * response's paging and reload resets it from FIRST_PAGE.
     */
    Paging paging = Paging.FIRST_PAGE.copy();

    /**
     * Non-null while a request is in flight; loadPosts does nothing until a callback or reload
     * clears it, so scroll events cannot stack duplicate requests.
     */
    MootRequest<MootResponses.MootBoardPostsResponse> request;

    public ProfileArticlesFragment(Context context) {
        super(context);
    }

    /**
     * Stores the profile id and tab type in the arguments bundle; onCreate reads the type back
     * under the same key.
     */
    public static ProfileArticlesFragment newInstance(final Context context, final String otherProfileId,
                                                      ProfileTab.TabType profileType){
        final Bundle args = new Bundle();
        ProfileArticlesFragment fragment = new ProfileArticlesFragment(context);
        args.putString("com.naver.glink.OTHERPROFILE_ID", otherProfileId);
        args.putSerializable("com.naver.glink.TYPE", profileType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs headerView, so it must run only after onViewCreated; fills the count message with
     * articleCount and makes the header text visible.
     */
    final void updateArticleCount() {
        TextView headerTextView = (TextView) headerView.findViewById(R.id.profile_articles_count);
        headerTextView.setText(String.format(resolveString(R.string.article_count_message), articleCount));
        headerTextView.setVisibility(View.VISIBLE);
    }

    private void loadPosts() {
        if (request == null) {
            // 처음 로딩
            if (paging.getNextPageParams() == null) {
                // Gives the first request next-page params when the cursor has none yet.
                paging.initNext();
            }

            if (adapter != null && adapter.getCount() > 3) {
                adapter.getItem(adapter.getCount() - 1);
            }

            // API 경로 결정하기
            String apiPath = "";
            // For a WRITE tab and user number 42 the path becomes
            // /users/42/lounges/<lounge>/posts; a type outside the three cases leaves apiPath
            // empty.
            String userId = String.valueOf(ProfileStats.getInstance().getUserNo());

            // 해당 유저가 쓴 모든 글들 보여주기
            if (profileType == ProfileTab.TabType.WRITE) {
                apiPath = "/users/" + userId + "/lounges/" + GlinkSdk.getConfig().getLoungeNo() + "/posts";
                articleCount = ProfileStats.getInstance().getPostCount();

                // 좋아요 누른 게시물들
            } else if (profileType == ProfileTab.TabType.LIKE) {
                // Adds emotionType=LIKE to the paging params so the emotion-post endpoint returns
                // liked posts.
                paging.putCustomParams(true, "emotionType", "LIKE");
                apiPath = "/users/" + userId + "/lounges/" + GlinkSdk.getConfig().getLoungeNo() + "/emotionPosts";
                articleCount = ProfileStats.getInstance().getLikeCount();

                // 댓글 단 게시물들
            } else if (profileType == ProfileTab.TabType.COMMENT) {
                apiPath = "/users/" + userId + "/lounges/" + GlinkSdk.getConfig().getLoungeNo() + "/commentPosts";
                articleCount = ProfileStats.getInstance().getCommentCount();
            }

            // Keeping the returned request lets the guard above block overlapping loads until
            // onPostsLoaded or onPostsFailed runs.
            request = MootApi.requestPosts(apiPath, paging.getNextPageParams(),
                    this::onPostsLoaded,
                    this::onPostsFailed);
        }
    }

    private void onPostsFailed(PlugError error) {
        // Clearing request and lastScrollPosition lets a later pull or scroll retry the load; the
        // refresh spinner is stopped either way.
        request = null;
        lastScrollPosition = 0;
        SdkNavigator.onTabHidden();
        swipeRefreshLayout.setRefreshing(false);
    }

    private void onPostsLoaded(MootResponses.MootBoardPostsResponse response) {
        request = null;
        // A missing next-page cursor marks the end even when this response carries data.
        if (response.paging.getNextPageParams() == null) {
            lastPage = true;
        }
        if (firstPage) {
            // On the first page, clear drops old posts and any empty-tab marker so a refresh does
            // not duplicate rows.
            adapter.clear();
        }
        ImageLoader.getInstance().debug(getClass().getSimpleName() + "isLastPage: " + lastPage);
        ImageLoader.getInstance().debug(getClass().getSimpleName() + "isFirstPage: " + firstPage);
        if (response.data != null && response.data.size() != 0) {
            adapter.addAll(response.data);
            // The response's paging becomes the cursor for the next scroll load.
            paging = response.paging;
            firstPage = false;
            lastPage = !response.paging.hasNextPage();
            if (!response.paging.hasNextPage()) {
                nextPage = -1;
                lastPage = true;
            }
            adapter.removeLoadingMarker();
        } else if (firstPage && lastPage) {
            // Empty first page with no more pages gets the marker so the empty message shows; an
            // empty first page that still has a next page adds nothing.
            adapter.addLoadingMarker();
        }
        // Runs for empty and non-empty results alike, so the header count shows even on an empty
        // tab.
        updateArticleCount();
        hideErrorView();
        SdkNavigator.onTabHidden();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Mixes Post items (view type 0) with the Integer marker (view type 1) in one list of Object.
     */
    private class ArticleAdapter extends ArrayAdapter<Object> {

        /**
         * Copied from the fragment when the adapter is built in onViewCreated, after onCreate has
         * read the arguments.
         */
        private ProfileTab.TabType profileType = ProfileArticlesFragment.this.profileType;

        ArticleAdapter(Context context) {
            super(context, 0, new ArrayList<Object>());

            // Null or any unknown type falls back to WRITE, so getEmptyView always finds a
            // message.
            if (!ProfileTab.TabType.WRITE.equals(profileType) && !ProfileTab.TabType.COMMENT.equals(profileType)
                    && !ProfileTab.TabType.LIKE.equals(profileType)) {

                profileType = ProfileTab.TabType.WRITE;
            }
        }

        private View getPostView(int position, View convertView, ViewGroup parent) {
            final Post post = (Post) getItem(position);

            // Inflates only when the list offers no recycled view; the holder is cached in the tag
            // so rebinding skips view lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.item_articles_article_moot, parent, false);
            }

            PostViewHolder viewHolder = (PostViewHolder) convertView.getTag();
            if (viewHolder == null) {
                viewHolder = new PostViewHolder(convertView);
                convertView.setTag(viewHolder);
            }

            viewHolder.bindPost(getContext(), post, null);

            return convertView;
        }

        private View getEmptyView(View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.item_profile_articles_empty, parent, false);

                // Top padding pushes the message down: with a parent 800 px tall it is 100 px in
                // landscape and 200 px in portrait. It is set only on first inflation, so a
                // recycled view keeps its earlier padding.
                if (GlinkSdk.isLandscape()) {
                    convertView.setPadding(0, parent.getHeight() / 8, 0, 0);
                } else {
                    convertView.setPadding(0, parent.getHeight() / 4, 0, 0);
                }
                convertView.invalidate();
            }

            // The message follows the adapter's type, which the constructor limits to the three
            // handled values.
            TextView errorMessageTextView = (TextView) convertView.findViewById(R.id.tv_no_article_error);

            // 각각 타입에 따른 오류 메시지 출력
            switch (getType()) {

                case WRITE:
                    errorMessageTextView.setText(resolveString(R.string.error_no_article_wirte));
                    break;

                case COMMENT:
                    errorMessageTextView.setText(resolveString(R.string.error_no_article_comment));
                    break;

                case LIKE:
                    errorMessageTextView.setText(resolveString(R.string.error_no_article_like));
                    break;
            }

            return convertView;
        }

        private View getDeletedView(View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.item_articles_deleted_article, parent, false);
            }

            return convertView;
        }

        ProfileTab.TabType getType() {
            return profileType;
        }

        /**
         * reset removes only Post items; the marker stays until the next first-page response
         * clears the adapter. Any in-flight request is cancelled and cleared, otherwise the guard
         * in loadPosts would skip the new load.
         */
        void reload(boolean reset, boolean clearTabPosition) {
            if (reset) {
                removePosts();
            }
            nextPage = 1;
            firstPage = true;
            lastPage = false;
            lastScrollPosition = 0;
            paging = Paging.FIRST_PAGE.copy();
            if (request != null) {
                request.cancel();
                request = null;
            }

            // clearTabPosition is true for the load started from the channel callback; retry
            // passes false.
            if (clearTabPosition) {
                SdkNavigator.resetTab();
            }

            loadPosts();
        }

        /**
         * The marker is the boxed Integer 1; getItemViewType maps any non-Post item to the empty
         * view.
         */
        void addLoadingMarker() {
            // 게시글이 없을 때 빈 화면을 보여주기 위해 INT 값을 추가
            add(1);
        }

        void removePosts() {
            // Walks backwards so removing an item does not shift the indices still to be visited.
            for (int i = getCount() - 1; i >= 0; i--) {
                if (getItem(i) instanceof Post) {
                    remove(getItem(i));
                }
            }
        }

        void removeLoadingMarker() {
            for (int i = getCount() - 1; i >= 0; i--) {
                // Reference comparison works because add(1) autoboxes through Integer.valueOf,
                // which returns a cached instance for small values; remove(1) then removes the
                // first item equal to 1.
                if (getItem(i) instanceof Integer && getItem(i) == (Integer)1) {
                    remove(1);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            final Object item = getItem(position);

            // Each returned type must stay below getViewTypeCount for the list's view recycling.
            if (item instanceof Post) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int viewType = getItemViewType(position);
            switch (viewType) {
                case 0:
                    convertView = getPostView(position, convertView, parent);
                    break;
                case 1:
                    convertView = getEmptyView(convertView, parent);
                    break;
                case 2:
                    if (convertView == null) {
                        convertView = LayoutInflater.from(getContext())
                                .inflate(R.layout.item_profile_pending_message, parent, false);
                    }
                    break;
                case 3:
                    convertView = getDeletedView(convertView, parent);
                    break;
                default:
                    // 상수로 적힌 상태라서 발생할 수 없는 예외이지만 혹시 몰라서... 실수를 방지.
                    throw new IllegalStateException("지원하지 않는 view type 입니다.");
            }
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            // Four types match the four cases in getView.
            return 4;
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView(LayoutInflater inflater) {
        // Null root with attachToRoot false means the root's layout params are not resolved here,
        // hence the lint suppression.
        return inflater.inflate(R.layout.fragment_profile_articles, null, false);
    }

    @Override
    public void retry() {
        // Does nothing before onViewCreated has built the adapter; reload(true, false) drops
        // loaded posts but leaves the tab position.
        if (adapter != null) {
            adapter.reload(true, false);
        }
    }

    @SuppressWarnings("ResourceType")
    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        // Without arguments profileType stays null; the adapter then falls back to WRITE, but
        // loadPosts matches no path.
        if(getArguments() != null){
            profileType = (ProfileTab.TabType) getArguments().getSerializable("com.naver.glink.TYPE");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All list setup runs only on a fresh creation; with saved state, none of these views,
        // listeners or the adapter are set up here.
        if (savedInstanceState == null) {
            swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_layout);
            swipeRefreshLayout.setColorSchemeColors(GlinkSdk.getTheme().primaryColor);
            swipeRefreshLayout.setOnRefreshListener(() -> {
                // Pull-to-refresh clears list choices and restarts from the first page via retry.
                getListView().clearChoices();
                retry();
            });
            // The spinner travels between 48dp and 112dp from the top.
            swipeRefreshLayout.setProgressViewOffset(false, DisplayUtil.dpToPx(48.0F), DisplayUtil.dpToPx(112.0F));

            headerView = LayoutInflater.from(getContext()).inflate(R.layout.item_profile_articles_header, getListView(), false);
            // The header takes list position 0, so totalItemCount in the scroll listener and
            // positions in onItemClick include it.
            getListView().addHeaderView(headerView);

            adapter = new ArticleAdapter(getContext());
            setListAdapter(adapter);

            getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    switch (view.getId()) {
                        case android.R.id.list:
                            final int lastItem = firstVisibleItem + visibleItemCount;
                            // Continues only when the last item is visible and that position
                            // differs from the one last recorded.
                            if (lastItem == totalItemCount) {
                                if (lastScrollPosition != lastItem) {
                                    lastScrollPosition = lastItem;

                                    // Load-more needs at least 30 rows. For total 40, first 30,
                                    // visible 10: lastItem 40, nearEnd 25, last visible position
                                    // 39 > 25 and 40 < 55, so loadPosts runs; the request guard
                                    // drops it if one is still in flight.
                                    if (totalItemCount >= 30 && !lastPage) {
                                        int nearEnd = totalItemCount - 15;
                                        int lastVisibleItem = view.getLastVisiblePosition();

                                        // 리스트의 최하단까지 스크롤했고, 마지막 페이지가 아니면 다음 데이터를 가져온다.
                                        if (lastVisibleItem > nearEnd && nextPage != -1 && totalItemCount < (firstVisibleItem + visibleItemCount + 15)) {
                                            loadPosts();
                                        }
                                    }
                                }
                            }
                            break;
                    }
                }
            });

            view.findViewById(R.id.back).setOnClickListener(v -> SdkNavigator.closeLastChildTab());

            // The first post load waits for this callback, which sets header visibility and then
            // calls reload with clearTabPosition.
            ApiCache.loadCurrentChannel(getContext(), new RequestListener<Response>() {
                @Override
                public void onSuccess(Response response) {
                    if(response instanceof Responses.ArticleMenuInfo){
                        cafeType = ((Responses.ArticleMenuInfo)response).cafeType;
                    }
                    // For cafe type R the header is hidden but kept 48dp tall as a spacer; a
                    // response that is not ArticleMenuInfo leaves the previous cafeType in place.
                    if("R".equals(cafeType)){
                        headerView.setVisibility(View.INVISIBLE);
                        headerView.getLayoutParams().height = DisplayUtil.dpToPx(48.0F);
                    }else{
                        headerView.setVisibility(View.VISIBLE);
                    }
                    adapter.reload(false, true);
                }
            });
        }
    }

    @Override
    public void onItemClick(ListView l, View v, int position, long id) {
        // getItemAtPosition accounts for the header, so only Post rows open an article and the
        // header and marker are ignored; the post number is narrowed to int.
        if (l.getItemAtPosition(position) instanceof Post) {
            SdkNavigator.openArticle((int) ((Post)l.getItemAtPosition(position)).getPostNo());
        }
    }

    @Override
    public void onDataChanged() {
        // Reloads only while attached to a window, so data changes while off screen do not start a
        // request.
        if (isAttachedToWindow()) {
            retry();
        }
    }

}
