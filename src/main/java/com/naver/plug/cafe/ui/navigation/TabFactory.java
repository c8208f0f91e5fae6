/*
 * Decides which navigation tabs appear and builds each one with its icon and content fragment. A
 * subclass supplies getTabTypes, which picks an ordered list of types, and createTab, which maps
 * one type to a TabItem. createTabs calls createTab for each type in order and returns the results
 * as a read-only list. DefaultTabFactory bases the list on the live flag and the screen
 * orientation, and for most tabs uses GlinkSdk.isMoot() to choose between two fragment classes.
 */
package com.naver.plug.cafe.ui.navigation;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.articles.ArticleListFragment2;
import com.naver.plug.cafe.ui.articles.SearchFragments;
import com.naver.plug.cafe.ui.banner.BannersFragment;
import com.naver.plug.cafe.ui.media.tab.MediaTab;
import com.naver.plug.cafe.ui.media.tab.MediaTabFragment;
import com.naver.plug.cafe.ui.navigation.TabItem.TabType;
import com.naver.plug.cafe.ui.profile.ProfileFragment;
import com.naver.plug.cafe.ui.streaming.list.StreamingListFragment;
import com.naver.plug.moot.ui.board.ArticleMainFragment;
import com.naver.plug.moot.ui.board.MootSearchFragments;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class TabFactory {

	public abstract List<TabType> getTabTypes(boolean live);

	public abstract TabItem createTab(TabType tabType);

	/**
	 * Non-live shortcut, so in DefaultTabFactory the result still depends on orientation.
	 */
	List<TabItem> createDefaultTabs() {
		return createTabs(getTabTypes(false));
	}

	List<TabItem> createTabs(List<TabType> tabTypes) {
		List<TabItem> tabs = new ArrayList<>();
		for (TabType tabType : tabTypes) {
			tabs.add(createTab(tabType));
		}

		// Callers cannot add or drop tabs from the list, but the TabItems inside stay mutable
		// through added and showBadge.
		return Collections.unmodifiableList(tabs);
	}

	public static class DefaultTabFactory extends TabFactory {

		@Override
		public List<TabType> getTabTypes(boolean live) {
			// Live adds STREAMING after NOTICE, giving six tabs. Landscape non-live puts a NONE
			// placeholder before PROFILE, also six entries. Portrait non-live has five.
			if (live) {
				return Arrays.asList(TabType.BANNERS, TabType.NOTICE, TabType.STREAMING, TabType.ALL_MEDIA, TabType.SEARCH, TabType.PROFILE);
			} else if (GlinkSdk.isLandscape()) {
				return Arrays.asList(TabType.BANNERS, TabType.NOTICE, TabType.ALL_MEDIA, TabType.SEARCH, TabType.NONE, TabType.PROFILE);
			} else {
				return Arrays.asList(TabType.BANNERS, TabType.NOTICE, TabType.ALL_MEDIA, TabType.SEARCH, TabType.PROFILE);
			}
		}

		@Override
		public TabItem createTab(TabType tabType) {
			TabItem tab;
			// Each call builds a new fragment, so two calls for the same type give two distinct
			// fragments. The icon for a type is the same whether or not isMoot is true.
			switch (tabType) {
				case BANNERS:
					tab = new TabItem(tabType, R.drawable.cf_btn_navi1, BannersFragment.newInstance(GlinkSdk.getContext()));
					break;
				case NOTICE:
					tab = GlinkSdk.isMoot() ?
							new TabItem(tabType, R.drawable.cf_btn_navi2, ArticleMainFragment.newInstance(GlinkSdk.getContext(), 0)) :
							new TabItem(tabType, R.drawable.cf_btn_navi2, ArticleListFragment2.newInstance(GlinkSdk.getContext(), 0));
					break;
				case STREAMING:
					tab = new TabItem(tabType, R.drawable.cf_btn_navi6, StreamingListFragment.newAllInstance(GlinkSdk.getContext()));
					break;
				case ALL_MEDIA:
					tab = GlinkSdk.isMoot() ?
							new TabItem(tabType, R.drawable.cf_btn_navi3, com.naver.plug.moot.ui.media.MediaTabFragment.newInstance(GlinkSdk.getContext(), MediaTab.MediaTabType.PHOTOS)) :
							new TabItem(tabType, R.drawable.cf_btn_navi3, MediaTabFragment.newInstance(GlinkSdk.getContext(), MediaTab.MediaTabType.PHOTOS));
					break;
				case SEARCH:
					tab = GlinkSdk.isMoot() ?
							new TabItem(tabType, R.drawable.cf_btn_navi4, MootSearchFragments.newInstance(GlinkSdk.getContext())) :
							new TabItem(tabType, R.drawable.cf_btn_navi4, SearchFragments.newInstance(GlinkSdk.getContext()));
					break;
				case NONE:
					// NONE has icon 0 and a null fragment; TabsFragment skips null fragments when
					// switching and hides the icons of this slot.
					tab = new TabItem(tabType, 0, null);
					break;
				case PROFILE:
					tab = GlinkSdk.isMoot() ?
							new TabItem(tabType, R.drawable.cf_btn_navi5, com.naver.plug.moot.ui.profile.ProfileFragment.newMyInstance(GlinkSdk.getContext())) :
							new TabItem(tabType, R.drawable.cf_btn_navi5, ProfileFragment.newMyProfile(GlinkSdk.getContext()));
					break;
				default:
					// Reached by the types with no case here: ALL_ARTICLES, PHOTOS, VIDEOS and
					// SHOME.
					throw new IllegalArgumentException("지원하지 않는 type 입니다.");
			}
			return tab;
		}
	}
}
