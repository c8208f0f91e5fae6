/*
 * Shows a grid of image or video posts for one menu, backed by a MediaList loader and a
 * MediaAdapter that lays out columnCount items per list row. The menu comes from the fragment
 * arguments in onCreate; onViewCreated then builds the header, loader, adapter and swipe refresh,
 * so it must run before resume, retry or setSelectedItem touch them. Results arrive through
 * responseCallback, which is added on resume and removed on pause, so the adapter is not notified
 * while paused. Loads start from swipe refresh, from an empty loader on resume, and from
 * data-change notices while attached.
 */
package com.naver.plug.moot.ui.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.articles.ArticleViews;
import com.naver.plug.cafe.ui.parent.ListViewFragment;
import com.naver.plug.cafe.util.DisplayUtil;
import com.naver.plug.cafe.util.JackpotLogger;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.response.MootResponses;

public class MediaListFragment extends ListViewFragment {
  private int columnCount;
  private MediaList loader;
  private Menu menu;
  private SwipeRefreshLayout swipeRefresh;

  /**
   * On success the adapter redraws from the loader's data; on failure the error is shown. In both
   * cases the refresh spinner is stopped.
   */
  private MediaList.MediaListener responseCallback = new MediaList.MediaListener() {
    @Override
    public void onResult(MootResponses.MootMediaResponse data, PlugError error) {
      if (data != null) {
        getListAdapter().notifyDataSetChanged();
      } else {
        showError(error);
      }
      swipeRefresh.setRefreshing(false);
    }
  };

  public MediaListFragment(Context context) {
    super(context);
  }

  /**
   * The menu is stored as a Parcelable under the ARG_MENU key and read back in onCreate;
   * onViewCreated calls menu.getType, so it needs a non-null menu.
   */
  public static MediaListFragment newInstance(Context context, Menu menu) {
    MediaListFragment fragment = new MediaListFragment(context);
    Bundle args = new Bundle();
    args.putParcelable("com.naver.glink.ARG_MENU", menu);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * The back button is hidden, and the write button, given -1 as its second argument, reports
   * clicks through MediaActionListener to logClick.
   */
  private void bindButtons(View root) {
    View back = root.findViewById(R.id.back);
    ArticleViews.setButtonVisible(back, false);

    View write = root.findViewById(R.id.article_write);
    ArticleViews.setupWriteButton(write, -1, MediaActionListener.create(this));
  }

  /**
   * Logs a scene-enter event only for IMAGES or VIDEOS menus; other types and a null menu log
   * nothing.
   */
  private void logSceneEnter() {
    if (menu == null) {
      return;
    }

    if (menu.getType() == Menu.Type.IMAGES) {
      JackpotLogger.log(JackpotEvent.SCENE_ENTER.MEDIA_IMAGE_LIST);

    } else if (menu.getType() == Menu.Type.VIDEOS) {
      JackpotLogger.log(JackpotEvent.SCENE_ENTER.MEDIA_VIDEO_LIST);
    }
  }

  /**
   * Package-visible so MediaActionListener can call it; like logSceneEnter, it logs only for
   * IMAGES and VIDEOS menus.
   */
  final void logClick() {
    if (menu == null) {
      return;
    }

    if (menu.getType() == Menu.Type.IMAGES) {
      JackpotLogger.log(JackpotEvent.CLICK.MEDIA_IMAGE_LIST_POST);

    } else if (menu.getType() == Menu.Type.VIDEOS) {
      JackpotLogger.log(JackpotEvent.CLICK.MEDIA_VIDEO_LIST_POST);
    }
  }

  /**
   * Null and the already-selected item are ignored, so repeating a selection does not scroll
   * again.
   */
  private void setSelectedItem(MootResponses.MootMediaResponse.Data data) {
    if (data == null || data.equals(getListAdapter().getSelected())) {
      return;
    }

    getListAdapter().setSelected(data);
    // The loader index is divided by columnCount to get the grid row, then shifted past the header
    // views. Example: item 5 with 2 columns and 1 header gives row 5 / 2 + 1 = 3.
    int index = loader.indexOfItem(data) / columnCount + getListView().getHeaderViewsCount();
    getListView().setSelection(index);
  }

  @SuppressLint("InflateParams")
  @Override
  public View createView(LayoutInflater inflater) {
    return inflater.inflate(R.layout.fragment_all_media, null, false);
  }

  @Override
  public void retry() {
    loader.reload();
    // The reload empties the loader at once, so the grid must drop its rows now too.
    getListAdapter().notifyDataSetChanged();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (getArguments() != null) {
      menu = (Menu) getArguments().getParcelable("com.naver.glink.ARG_MENU");
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Header height follows orientation, 64dp in landscape and 56dp in portrait, converted to
    // pixels before being set.
    View headerView = LayoutInflater.from(getContext()).inflate(R.layout.item_media_header, getListView(), false);
    headerView.getLayoutParams().height = GlinkSdk.isLandscape() ? DisplayUtil.dpToPx(64.0F) : DisplayUtil.dpToPx(56.0F);
    getListView().addHeaderView(headerView);

    // Two columns in portrait, three in landscape; columnCount is only set here and is passed to
    // the adapter and used by setSelectedItem.
    columnCount = GlinkSdk.isLandscape() ? 3 : 2;

    loader = new MediaList(getContext(), menu.getType());

    setListAdapter(new MediaAdapter(getContext(), columnCount, loader));
    // The empty state is configured but kept invisible at first, before any load has finished.
    showEmptyState(R.drawable.cf_icon_error_info, R.string.article_empty);
    getListView().getEmptyView().setVisibility(View.INVISIBLE);

    swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
    swipeRefresh.setColorSchemeColors(GlinkSdk.getTheme().primaryColor);
    swipeRefresh.setOnRefreshListener(MediaRefreshListener.create(this));
    // The refresh indicator's start and end offsets are 48dp and 112dp from the top.
    swipeRefresh.setProgressViewOffset(false, DisplayUtil.dpToPx(48.0F), DisplayUtil.dpToPx(112.0F));

    bindButtons(view);
  }

  @Override
  public void resume() {
    super.resume();

    // The listener is added before retry so the result of the load started here reaches
    // responseCallback; a loader that already has items is kept without reloading.
    loader.addListener(responseCallback);
    if (loader.isEmpty()) {
      retry();
    }
    logSceneEnter();
  }

  @Override
  public void pause() {
    super.pause();

    // Pairs with addListener in resume, so the loader no longer calls into this fragment while
    // paused.
    loader.removeListener(responseCallback);
  }

  @Override
  public MediaAdapter getListAdapter() {
    return (MediaAdapter) super.getListAdapter();
  }

  @Override
  public void onDataChanged() {
    // Reloads and logs only when attached; a detached fragment reloads on its next resume only if
    // the loader is empty then.
    if (isAttachedToWindow()) {
      retry();
      logSceneEnter();
    }
  }

  /**
   * Wraps one media item; data is package-visible and fixed at construction.
   */
  public static class MediaDataHolder {
    final MootResponses.MootMediaResponse.Data data;

    public MediaDataHolder(MootResponses.MootMediaResponse.Data data) {
      this.data = data;
    }
  }
}
