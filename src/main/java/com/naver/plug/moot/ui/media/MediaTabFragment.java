/*
 * Hosts the photo and video media tabs behind a radio group and keeps currentTab in step with the
 * checked button. onViewCreated loads the tab list, reads the starting tab from the TAB_TAG
 * argument (PHOTOS when absent), binds the radio group and calls retry, which checks the button
 * for currentTab. Checking a button runs handleModeSwitch through ModeSwitchListener, which
 * switches the visible tab and records the new currentTab. items and radioGroup are only set in
 * onViewCreated, so the lookups and retry depend on it having run.
 */
package com.naver.plug.moot.ui.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.ui.media.tab.MediaTab;
import com.naver.plug.cafe.ui.media.tab.MediaTab.MediaTabType;
import com.naver.plug.cafe.ui.media.tab.MediaTabs;
import com.naver.plug.cafe.ui.parent.ErrorViewFragment;
import com.naver.plug.cafe.ui.widget.MenuRadioButton;
import com.naver.plug.cafe.ui.widget.ScrollListenerLayout;
import com.naver.plug.cafe.util.JackpotLogger;

import java.util.List;

public class MediaTabFragment extends ErrorViewFragment {
  List<MediaTab> items;
  MediaTabType currentTab;

  private RadioGroup radioGroup;

  public MediaTabFragment(Context context) {
    super(context);
  }

  /**
   * Maps a tab type to its radio button id by scanning items, falling back to the image button for
   * an unknown type; tab must not be null, since equals is called on it.
   */
  private int tabToResId(MediaTabType tab) {
    for (MediaTab item : items) {
      if (tab.equals(item.type)) {
        return item.tabId;
      }
    }
    return R.id.media_menu_image;
  }

  /**
   * Reverse lookup from a button id to its tab type, falling back to PHOTOS for an id not in
   * items.
   */
  private MediaTabType resIdToTab(int id) {
    for (MediaTab item : items) {
      if (id == item.tabId) {
        return item.type;
      }
    }
    return MediaTabType.PHOTOS;
  }

  public static MediaTabFragment newInstance(Context context, MediaTabType tag) {
    Bundle args = new Bundle();
    args.putSerializable("TAB_TAG", tag);

    MediaTabFragment fragment = new MediaTabFragment(context);
    fragment.setArguments(args);
    return fragment;
  }

  private void bindViews(ViewGroup root) {
    radioGroup = (RadioGroup) root.findViewById(R.id.media_menu_radio_group);
    RadioButton radioImage = (RadioButton) root.findViewById(R.id.media_menu_image);
    MenuRadioButton radioVideo = (MenuRadioButton) root.findViewById(R.id.media_menu_video);

    GlinkSdk.getTheme().applyCheckedStyle(radioImage, false);
    GlinkSdk.getTheme().applyCheckedStyle(radioVideo, false);

    // The listener is built with root because handleModeSwitch needs it to swap the shown tab.
    radioGroup.setOnCheckedChangeListener(ModeSwitchListener.create(this, root));
  }

  /**
   * MediaTabs swaps the shown tab first; currentTab is then derived from the same checked id.
   */
  static void handleModeSwitch(MediaTabFragment fragment, ViewGroup root, RadioGroup group, int checkedId) {
    MediaTabs.switchTab(fragment.items, root, checkedId);
    fragment.currentTab = fragment.resIdToTab(checkedId);
  }

  /**
   * With nothing checked yet, check fires the change listener, which switches tabs; RadioGroup
   * ignores a check of the id already checked, so in that case refreshTabFragment is called
   * explicitly.
   */
  private void checkRadioForTab() {
    if (radioGroup.getCheckedRadioButtonId() == -1) {
      radioGroup.check(tabToResId(currentTab));
      return;
    } else {
      // check & update when have been showing(select changed)
      radioGroup.check(tabToResId(currentTab));
      MediaTabs.refreshTabFragment(items, tabToResId(currentTab));
    }
  }

  /**
   * Logs scene entry only for PHOTOS and VIDEOS; a null tab logs nothing.
   */
  private void logTabEnter() {
    if (currentTab == null) {
      return;
    }

    if (currentTab == MediaTabType.PHOTOS) {
      JackpotLogger.log(JackpotEvent.SCENE_ENTER.MEDIA_IMAGE_LIST);

    } else if (currentTab == MediaTabType.VIDEOS) {
      JackpotLogger.log(JackpotEvent.SCENE_ENTER.MEDIA_VIDEO_LIST);
    }
  }

  @SuppressLint("InflateParams")
  @Override
  public View createView(LayoutInflater inflater) {
    return inflater.inflate(R.layout.fragment_media_tab, null, false);
  }

  @Override
  public void retry() {
    hideErrorView();

    checkRadioForTab();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    items = MediaTabs.getTabs();
    // Arguments are set by newInstance; a missing tag falls back to PHOTOS.
    currentTab = (MediaTabType) getArguments().getSerializable("TAB_TAG");
    if (currentTab == null) {
      currentTab = MediaTabType.PHOTOS;
    }


    // Enables the scroll container and its nested scrolling.
    ScrollListenerLayout layout = (ScrollListenerLayout) view.findViewById(R.id.media_list_scroll_view);
    layout.setEnable(true);
    layout.setNestedScrollEnable(true);

    bindViews((ViewGroup) view);

    // retry runs after bindViews because it needs radioGroup and its change listener to be in
    // place.
    retry();
  }

  @Override
  public void resume() {
    super.resume();
  }

  @Override
  public void pause() {
    super.pause();
  }

  @Override
  public void onDataChanged() {
    // When attached, re-checks the current tab's button (radioGroup is null until onViewCreated
    // runs) and logs the tab entry.
    if (isAttachedToWindow()) {
      if (radioGroup != null) {
        radioGroup.check(tabToResId(currentTab));
      }
      logTabEnter();
    }
  }
}
