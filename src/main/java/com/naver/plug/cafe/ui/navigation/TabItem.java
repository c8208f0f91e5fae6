/*
 * Holds one navigation tab: its type, icon and content fragment, plus two flags that TabsFragment
 * changes, fragment added and badge shown.
 */
package com.naver.plug.cafe.ui.navigation;

import com.naver.plug.cafe.ui.parent.ErrorViewFragment;
import com.naver.plug.core.model.BaseModel;

public class TabItem extends BaseModel {

	public enum TabType {
		BANNERS,
		NOTICE,
		ALL_MEDIA,
		SEARCH,
		PROFILE,

		ALL_ARTICLES,
		PHOTOS,
		VIDEOS,
		SHOME,

		STREAMING,
		NONE;

		public final String tag;

		TabType() {
			// The constant name joined to the enum class name gives a distinct fragment tag for
			// each type.
			this.tag = name() + ":" + getClass().getName();
		}
	}

	public final TabType type;

	final int iconRes;

	public final ErrorViewFragment fragment;

	public boolean added = false;

	boolean showBadge;

	public TabItem(TabType tabType, int iconRes, ErrorViewFragment fragment) {
		type = tabType;
		this.iconRes = iconRes;
		this.fragment = fragment;
	}

}
