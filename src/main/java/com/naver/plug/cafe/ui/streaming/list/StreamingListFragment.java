/*
 * Shows live streams and recorded videos (VODs), for the whole cafe or for one user's profile.
 * retry first makes sure the cafe menu info is cached, then loads a home response with the first
 * page of each kind and resets paging. Further live pages load when the adapter's "more" item is
 * clicked; further VOD pages load as scrolling nears the end. Each kind tracks its request in
 * flight, both to skip duplicate loads and to drop responses that a newer home load has made
 * stale. sortOrder applies to the home load and to VOD paging.
 */
package com.naver.plug.cafe.ui.streaming.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.analytics.ApiCache;
import com.naver.plug.cafe.api.streaming.StreamingApi;
import com.naver.plug.cafe.api.streaming.StreamingHomeResponse;
import com.naver.plug.cafe.api.streaming.StreamingVideosResponse;
import com.naver.plug.cafe.api.streaming.StreamingsResponse;
import com.naver.plug.cafe.ui.navigation.SdkNavigator;
import com.naver.plug.cafe.ui.parent.ListViewFragment;
import com.naver.plug.cafe.ui.streaming.StreamingFragments;
import com.naver.plug.cafe.ui.streaming.viewer.StreamingViewerFragment;
import com.naver.plug.cafe.ui.streaming.viewer.StreamingViewerPresenter;
import com.naver.plug.cafe.util.DisplayUtil;
import com.naver.plug.cafe.util.JackpotLogger;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

import java.util.ArrayList;
import java.util.List;

public class StreamingListFragment extends ListViewFragment {

  private StreamingListAdapter adapter;
  private ListType listType;
  private View createStreamingButton;
  private SwipeRefreshLayout swipeRefresh;
  private String userId;
  /**
   * Set to NEWEST in onViewCreated and changed only by the sort menu; its value is sent with both
   * the home and VOD requests.
   */
  SortOrder sortOrder;
  /**
   * Latest live page; its metadata gives the cursor and the last-page flag for the next live load.
   */
  public StreamingsResponse liveResponse;
  public StreamingVideosResponse vodResponse;
  /**
   * Non-null while a live page load is running; retry clears it when a home load succeeds, so an
   * older page's response is discarded.
   */
  private Request<StreamingsResponse> streamingsRequest;
  private Request<StreamingVideosResponse> vodsRequest;

  public StreamingListFragment(Context context) {
    super(context);
  }

  public static StreamingListFragment newInstance(Context context, String userId) {
    StreamingListFragment f = new StreamingListFragment(context);
    Bundle args = new Bundle();
    // A null or empty userId means the whole-cafe list; any other id lists that user's streams.
    args.putSerializable("com.naver.glink.ARG_TYPE", TextUtils.isEmpty(userId) ? ListType.ALL_STREAMING : ListType.PROFILE_STREAMING);
    args.putString("com.naver.glink.ARG_USER_ID", userId);
    f.setArguments(args);
    return f;
  }

  public static StreamingListFragment newAllInstance(Context context) {
    return newInstance(context, null);
  }

  private void openLiveStart() {
    StreamingFragments.startStreaming(getContext(), false);
  }

  @SuppressLint("InflateParams")
  @Override
  public View createView(LayoutInflater inflater) {
    return inflater.inflate(R.layout.fragment_streamings, null, false);
  }

  /**
   * Returns without a request while one is running, before any home data exists, or when the
   * metadata marks the last page.
   */
  private void loadMoreStreamings() {
    if (streamingsRequest != null) {
      return;
    }
    if (liveResponse == null) {
      return;
    }
    StreamingsResponse.Metadata meta = liveResponse.metadata;
    if (meta == null || meta.last) {
      return;
    }
    // The last streaming id of the current page is the cursor for the next page.
    final Request<StreamingsResponse> request = StreamingApi.getStreamings(userId, meta.lastStreamingId);
    streamingsRequest = request;
    request.execute(getContext(), new RequestListener<StreamingsResponse>() {
      @Override
      public void onSuccess(StreamingsResponse response) {
        // The identity check drops a response whose request was replaced or cleared by retry in
        // the meantime.
        if (streamingsRequest != request) {
          return;
        }
        liveResponse = response;
        adapter.replaceLoadMore(response);
      }

      @Override
      public void onFinally(StreamingsResponse response, PlugError error) {
        // Clears the field only if it still refers to this request, so a newer request's marker is
        // left in place.
        if (streamingsRequest == request) {
          streamingsRequest = null;
        }
      }
    });
  }

  /**
   * Same guards as loadMoreStreamings; since it is called on every scroll event near the end, the
   * in-flight check is what keeps one page from loading several times.
   */
  private void loadMoreVods() {
    if (vodsRequest != null) {
      return;
    }
    if (vodResponse == null) {
      return;
    }
    StreamingVideosResponse.Metadata meta = vodResponse.metadata;
    if (meta == null || meta.last) {
      return;
    }
    final Request<StreamingVideosResponse> request =
        StreamingApi.getStreamingVideos(userId, meta.lastVideoId, sortOrder.getValue());
    vodsRequest = request;
    request.execute(getContext(), new RequestListener<StreamingVideosResponse>() {
      @Override
      public void onSuccess(StreamingVideosResponse response) {
        if (vodsRequest != request) {
          return;
        }
        vodResponse = response;
        // VOD pages are appended to the list, while live pages replace the "more" item through
        // replaceLoadMore.
        adapter.addVodItems(response);
      }

      @Override
      public void onFinally(StreamingVideosResponse response, PlugError error) {
        if (vodsRequest == request) {
          vodsRequest = null;
        }
      }
    });
  }

  @Override
  public void retry() {
    // Without RTMP support nothing loads.
    if (!StreamingFragments.isRtmpAvailable()) {
      return;
    }

    // The cafe menu info must be cached first; once it arrives retry runs again and takes the
    // other branch. If the fetch does not succeed, retry is not called again.
    if (ApiCache.forStreamingCafeRequest.getCachedResponse() == null) {
      ApiCache.forStreamingCafeRequest.execute(getContext(), new RequestListener<Responses.ArticleMenuInfo>() {
        @Override
        public void onSuccess(Responses.ArticleMenuInfo response) {
          retry();
        }
      });
    } else {
      if (listType == ListType.ALL_STREAMING) {
        // The create button shows only on Lollipop or later and when the cached cafe info grants
        // live authority; it exists only in the whole-cafe list.
        boolean canCreateStreaming = StreamingFragments.isLollipopOrLater()
            && ApiCache.forStreamingCafeRequest.getCachedResponse().liveAuthority;
        createStreamingButton.setVisibility(canCreateStreaming ? View.VISIBLE : View.GONE);
        GlinkSdk.getTheme().applyFloatingButton(createStreamingButton, R.drawable.cf_btn_flvideo);
        createStreamingButton.setOnClickListener(new SafeClickListener() {
          @Override
          public void onSafeClick(View v) {
            openLiveStart();
            JackpotLogger.log(JackpotEvent.CLICK.STREAMING_LIST_LIVE_START);
          }
        });
      }
      // Loads the first page of live and VOD together, with a progress indicator; this is also the
      // reload path after sorting, pull-to-refresh and deletions.
      StreamingApi.getStreamingHome(userId, sortOrder.getValue())
          .showProgress(true)
          .execute(getContext(), new RequestListener<StreamingHomeResponse>() {
            @Override
            public void onSuccess(StreamingHomeResponse response) {
              // Clearing both in-flight markers makes any page still loading drop its response, so
              // stale pages cannot be added to the fresh data.
              vodsRequest = null;
              streamingsRequest = null;
              adapter.setHomeData(response, sortOrder);
              liveResponse = response.live;
              vodResponse = response.vod;
              hideErrorView();
            }

            @Override
            public void onFinally(StreamingHomeResponse response, PlugError error) {
              // Stops the pull-to-refresh spinner started by a swipe.
              swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(PlugError error) {
              showError(error);
            }
          });

    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Arguments come from newInstance; type and user id must be read before the adapter and the
    // first retry use them.
    listType = (ListType) getArguments().getSerializable("com.naver.glink.ARG_TYPE");
    userId = getArguments().getString("com.naver.glink.ARG_USER_ID");
    sortOrder = SortOrder.NEWEST;
    // An 8dp transparent footer leaves space below the last item.
    getListView().addFooterView(DisplayUtil.createSpacer(getContext(), getListView(), DisplayUtil.dpToPx(8),
        android.R.color.transparent));
    adapter = new StreamingListAdapter(getContext(), listType);
    adapter.setOnMoreClickListener(new SafeClickListener() {
      @Override
      public void onSafeClick(View v) {
        loadMoreStreamings();
      }
    });
    adapter.setOnRecentSortClickListener(new SafeClickListener() {
      @Override
      public void onSafeClick(View v) {
        showSortMenu();
      }
    });
    if (listType == ListType.PROFILE_STREAMING) {
      // The 48dp header spacer is added before setListAdapter; on older Android, ListView accepts
      // header views only before an adapter is set.
      getListView().addHeaderView(DisplayUtil.createSpacer(getContext(), getListView(), DisplayUtil.dpToPx(48),
          android.R.color.transparent));
    }
    setListAdapter(adapter);
    getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Load more videos once the end of the list is within 10 items
        if (totalItemCount < firstVisibleItem + visibleItemCount + 10) {
          loadMoreVods();
        }
      }
    });
    createStreamingButton = view.findViewById(R.id.create_streaming);
    swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
    swipeRefresh.setColorSchemeColors(GlinkSdk.getTheme().primaryColor);
    swipeRefresh.setOnRefreshListener(() -> {
      getListView().clearChoices();
      retry();
    });
    if (listType == ListType.PROFILE_STREAMING) {
      // Moves the refresh spinner's start and end positions below the 48dp header spacer.
      swipeRefresh.setProgressViewOffset(false, DisplayUtil.dpToPx(48), DisplayUtil.dpToPx(112));
    }

    if (listType == ListType.PROFILE_STREAMING) {
      View backView = view.findViewById(R.id.back);
      backView.setVisibility(View.VISIBLE);
      backView.setOnClickListener(new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
          SdkNavigator.closeLastChildTab();
        }
      });
    }

    // Runs last, after the adapter, button and refresh layout exist, since retry and its callbacks
    // use all of them.
    retry();
  }

  public void onEvent(StreamingViewerPresenter.StreamingDeletedEvent event) {
    // The deleted video leaves the list.
    retry();
  }

  @Override
  public void onItemClick(ListView l, View v, int position, long id) {
    // Header and footer spacers have no item.
    StreamingListAdapter.ListItem item = (StreamingListAdapter.ListItem) l.getItemAtPosition(position);
    // A null item is ignored.
    if (item == null) {
      return;
    }
    Object data = item.data;

    // Live items open the stream viewer and VOD items the video viewer; any other item data does
    // nothing.
    if (data instanceof StreamingsResponse.Streaming) {
      StreamingsResponse.Streaming streaming = (StreamingsResponse.Streaming) data;
      StreamingViewerFragment.showStreaming(getContext(), streaming.streamingId);
    } else if (data instanceof StreamingVideosResponse.StreamingVideo) {
      StreamingVideosResponse.StreamingVideo video = (StreamingVideosResponse.StreamingVideo) data;
      StreamingViewerFragment.showVideo(getContext(), video.streamingId);
    }
  }

  @Override
  public void onDataChanged() {
    super.onDataChanged();
    // Logs entry to the streaming list scene each time the list data changes.
    JackpotLogger.log(JackpotEvent.SCENE_ENTER.STREAMING_LIST);
  }

  enum ListType {
    ALL_STREAMING,
    PROFILE_STREAMING
  }

  public enum SortOrder {
    /**
     * The int values are what the API receives as the sort parameter: 0 for newest, 1 for view
     * count.
     */
    NEWEST(0), VIEWS(1);

    final int value;

    SortOrder(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }
  }


  /**
   * Each choice sets sortOrder and reloads through retry, which discards VOD pages loaded under
   * the old order.
   */
  public void showSortMenu() {
    List<Pair<String, Runnable>> items = new ArrayList<>();
    items.add(new Pair<String, Runnable>(resolveString(R.string.search_recent),
        () -> {
          sortOrder = SortOrder.NEWEST;
          retry();
        }));
    items.add(new Pair<String, Runnable>(resolveString(R.string.live_vod_sort_viewcount),
        () -> {
          sortOrder = SortOrder.VIEWS;
          retry();
        }));
    showItemsDialog("Sort", items);
  }

}
