/*
 * Shows a fixed article search result under a header that names its menu, with a back button and a
 * write button. Each resume registers the adapter on EventBus and calls retry, which loads the
 * current channel and then runs articleAdapter.searchByKeyword with fixed arguments.
 * Pull-to-refresh runs the same search. The adapter's load listener chooses between the error view
 * and the list, and it binds the header only for page 1.
 */
package com.naver.plug.cafe.ui.articles;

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
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

public class ArticlesFragment extends ListViewFragment {
    private View headerView;
    private ArticleAdapter articleAdapter;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Arguments are set but empty; unlike ArticleListFragment2, no menu id is passed.
     */
    public static ArticlesFragment newInstance(Context context) {
        ArticlesFragment fragment = new ArticlesFragment(context);

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    public ArticlesFragment(Context context) {
        super(context);
    }

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_articles, null, false);
    }

    @Override
    public void retry() {
        // Skips the request entirely when the view is not attached.
        if (!isAttachedToWindow()) {
            return;
        }

        ApiCache.loadCurrentChannel(getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(Response response) {
                // The header and list stay hidden until the load listener reports success.
                headerView.setVisibility(View.GONE);
                getListView().setVisibility(View.GONE);
                getListView().clearChoices();
                articleAdapter.searchByKeyword(-4, "A");
            }

            @Override
            public void onFailure(PlugError e) {
                showError(e);
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        headerView = LayoutInflater.from(getContext()).inflate(R.layout.item_articles_header, getListView(), false);
        getListView().addHeaderView(headerView);

        articleAdapter = new ArticleAdapter(getContext());
        articleAdapter.setLoadListener(new ArticleAdapter.LoadListener() {
            @Override
            public void onLoaded(int page, Responses.ArticleListResponse response, PlugError error) {
                // Either an error inside the response or a request error shows the error view.
                if ((response != null && response.getError() != null) || error != null) {
                    showError(error);
                } else {
                    hideErrorView();

                    // The header is bound only from the first page's response, whose menu supplies
                    // the name.
                    if (page == 1) {
                        bindMenuHeader(headerView, response);
                        headerView.setVisibility(View.VISIBLE);
                    }

                    getListView().setVisibility(View.VISIBLE);
                }
                // Stops the spinner after every load, whether it succeeded or not.
                refreshLayout.setRefreshing(false);
            }
        });
        articleAdapter.attachToListView(getListView());

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(GlinkSdk.getTheme().primaryColor);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getListView().clearChoices();
                articleAdapter.searchByKeyword(-4, "A");
            }
        });

        setupBackButton(view);
    }

    @Override
    public void onItemClick(ListView listView, View view, int position, long id) {
        // Only ArticleItem rows open an article; header rows are ignored.
        if (listView.getItemAtPosition(position) instanceof ArticleAdapter.ArticleItem) {
            ArticleAdapter.ArticleItem item = (ArticleAdapter.ArticleItem) listView.getItemAtPosition(position);
            SdkNavigator.openArticle(item.article.articleId);
        }
    }

    @Override
    public void resume() {
        super.resume();
        EventBus.register(articleAdapter);
        // Reloads on every resume, not only the first.
        retry();
    }

    @Override
    public void pause() {
        super.pause();
        // Balances the registration made in resume.
        EventBus.unregister(articleAdapter);
    }

    private void setupBackButton(View fragmentView) {
        ArticleViews.setButtonVisible(fragmentView.findViewById(R.id.back), true);

        View writeButton = fragmentView.findViewById(R.id.article_write);
        writeButton.setVisibility(View.VISIBLE);
        // ArticleViews passes menu -1 through unchanged, and no callback runs after the writing
        // screen opens.
        ArticleViews.setupWriteButton(writeButton, -1, null);
    }

    /**
     * Needs a response with a menu; it is called only for page 1 of a successful load.
     */
    private void bindMenuHeader(View view, Responses.ArticleListResponse articleListResponse) {
        TextView menuName = (TextView) view.findViewById(R.id.menu_name);
        menuName.setText(articleListResponse.menu.getMenuName());

        view.findViewById(R.id.menu_list_button).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                MenuHelper.loadMenus(getContext(), -1, MenuSelectListener.getInstance());
            }
        });
    }
}
