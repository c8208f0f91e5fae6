/*
 * Hosts the navigation bar and swaps the chosen tab's fragment into the content area. On a fresh
 * creation, loadTabs requests the current channel when RTMP streaming is available and uses the
 * response's live flag to pick the tab types. It then builds one clickable view per tab and opens
 * the StartTo target from the arguments. showTab adds each fragment once under its type tag and
 * afterwards only shows or hides it. refreshBadges recomputes the notice and streaming badges on
 * resume and on live alarms, and refreshTabViews rebinds every view to the shared tabs list and
 * selectedTab.
 */
package com.naver.plug.cafe.ui.navigation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.StartTo;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.analytics.ApiCache;
import com.naver.plug.cafe.alarm.LiveAlarmMessage;
import com.naver.plug.cafe.alarm.LiveAlarms;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.navigation.TabItem.TabType;
import com.naver.plug.cafe.ui.parent.ErrorViewFragment;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.streaming.StreamingFragments;
import com.naver.plug.cafe.ui.widget.progress.PlugProgressbar;
import com.naver.plug.cafe.util.CafePrefs;
import com.naver.plug.cafe.util.DisplayUtil;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TabsFragment extends ErrorViewFragment {

	/**
	 * Type of the tab last shown; null until the first showTab. bind uses it to mark the active
	 * view.
	 */
	private TabType selectedTab;

	private ViewGroup tabsView;

	/**
	 * Read-only list shared by lookup, fragment switching and view binding. It is null until the
	 * channel response sets it or setupTabs fills it from SdkNavigator.currentTabs().
	 */
	private List<TabItem> tabs;

	private StartTo startTo;

	/**
	 * True once a channel response has set the tab list, which stops applyResponse from rebuilding
	 * the tabs again.
	 */
	private boolean loaded;

	private PlugProgressbar progressBar;

	public TabsFragment(Context context) {
		super(context);
	}

	public static TabsFragment newInstance(Context context, StartTo startTo) {
		TabsFragment f = new TabsFragment(context);

		Bundle args = new Bundle();
		// Same key that onCreate reads back.
		args.putParcelable("com.naver.glink.ARG_START_TO", startTo);
		f.setArguments(args);

		return f;
	}

	/**
	 * Precondition: startTo is non-null. The tab is selected first; types with no case below only
	 * select the tab.
	 */
	private void openStartTo(StartTo startTo) {
		selectTab(startTo.tab);
		switch (startTo.type) {
			case ARTICLE:
				SdkNavigator.openArticle(startTo.articleId);
				break;
			case WRITE:
				SdkNavigator.openWritingWith(startTo.writing, true, false);
				break;
			case MENU:
				SdkNavigator.openArticles(startTo.menu, false, true);
				break;
			case ALL_VIDEOS:
				SdkNavigator.openAllMedia(Menu.allVideos(null));
				break;
			case ALL_IMAGES:
				SdkNavigator.openAllMedia(Menu.allImages(null));
				break;
		}
	}

	@Override
	@SuppressLint("InflateParams")
	public View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_tabs, null, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			startTo = args.getParcelable("com.naver.glink.ARG_START_TO");
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		tabsView = (ViewGroup) view.findViewById(R.id.tabs_view);
		progressBar = (PlugProgressbar) view.findViewById(R.id.tab_progress);

		// With a restored instance the SDK is restarted instead of loading tabs; only a fresh
		// creation calls loadTabs.
		if (savedInstanceState != null) {
			GlinkSdk.restart(getContext(), false);
		} else {
			loadTabs();
		}
	}

	/**
	 * 선택한 탭을 연다.
	 * @param tab 탭 type
	 */
	public void selectTab(TabType tab) {
		showTab(findTab(tab));
	}

	/**
	 * Linear search by type that returns null when the type is absent, for example STREAMING when
	 * not live. tabs must be set.
	 */
	TabItem findTab(TabType type) {
		for (TabItem tab : tabs) {
			if (tab.type == type) {
				return tab;
			}
		}
		return null;
	}

	private void showTab(TabItem tab) {
		hideProgress();
		hideErrorView();
		// The child tab, progress and error view are cleared even when the tab is null or has no
		// fragment, so selecting NONE does only this.
		SdkNavigator.closeFirstChildTab();
		if (tab == null || tab.fragment == null) {
			return;
		}

		PlugFragmentManager.DialogTransaction transaction = PlugFragmentManager.getInstance().beginTransaction();
		for (TabItem t : tabs) {
			if (t.fragment == null) {
				continue;
			}

			if (t.equals(tab)) {
				// The added flag together with the tag lookup keeps each fragment added once;
				// later selections just show it.
				if (!t.added && PlugFragmentManager.getInstance().findFragment(t.type.tag) == null) {
					t.added = true;
					transaction.add(t.fragment, t.type.tag, this, R.id.tab_contents);
				} else {
					transaction.show(t.fragment);
				}
			} else if (PlugFragmentManager.getInstance().findFragment(t.type.tag) != null) {
				transaction.hide(t.fragment);
			}
		}
		transaction.commit();

		// selectedTab still holds the previous type here, so the outgoing fragment gets
		// onContentReset before the incoming one gets onContentReady. Reselecting the same tab
		// calls both on one fragment.
		TabItem currentTab = findTab(selectedTab);
		if (currentTab != null) {
			currentTab.fragment.onContentReset();
		}
		tab.fragment.onContentReady();

		// Opening the notice tab stores the current time as checked, and refreshBadges compares
		// later update timestamps against it.
		if (TabType.NOTICE.equals(tab.type)) {
			CafePrefs.setNoticeCheckedTime(getContext(), System.currentTimeMillis());
			tab.showBadge = false;
		}

		selectedTab = tab.type;
		refreshTabViews();
	}

	/**
	 * An added BANNERS tab is kept with its fragment still in the manager and is reused in place
	 * of the new BANNERS item. Every other old fragment is removed. The order follows newTabs.
	 */
	void setTabs(List<TabItem> newTabs) {
		List<TabItem> list = new ArrayList<>();

		TabItem bannerTab = null;

		PlugFragmentManager.DialogTransaction transaction = PlugFragmentManager.getInstance().beginTransaction();
		for (TabItem t : tabs) {

			if (t.added && t.type == TabType.BANNERS) {
				bannerTab = t;
			} else if (t.fragment != null) {
				transaction.remove(t.fragment);
			}
		}

		for (TabItem n : newTabs) {
			if (bannerTab != null && bannerTab.type == n.type) {
				list.add(bannerTab);
			} else {
				list.add(n);
			}
		}

		transaction.commit();

		tabs = Collections.unmodifiableList(list);
	}

	/**
	 * live is true only for an ArticleMenuInfo response that is live while RTMP is available. The
	 * rebuild runs only when nothing is loaded yet, the response is non-null and tabs exist.
	 */
	void applyResponse(Response r) {
		boolean live = false;
		if (r instanceof Responses.ArticleMenuInfo) {
			live = ((Responses.ArticleMenuInfo) r).live && StreamingFragments.isRtmpAvailable();
		}

		if (!loaded && r != null && tabs != null) {
			loaded = true;
			setTabs(SdkNavigator.findTabs(new ArrayList<>(SdkNavigator.getTabTypes(live))));
			for (TabItem tab : tabs) {
				// The kept banner fragment is not recreated by setTabs, so it is retried in place
				// when attached.
				if (tab.fragment != null && tab.fragment.isAttachedToWindow() && tab.type == TabType.BANNERS) {
					tab.fragment.retry();
				}
			}
			GlinkSdk.setLive(getContext(), live);

			// setupTabs only appends views, so the old ones are removed first.
			tabsView.removeAllViews();
			setupTabs(tabsView);
			openStartTo(startTo);
		}
	}

	private void loadTabs() {
		showProgress();

		// Without RTMP no request is made; tabs stays null and setupTabs falls back to
		// SdkNavigator.currentTabs().
		if (!StreamingFragments.isRtmpAvailable()) {
			hideProgress();
			loaded = false;
			setupTabs(tabsView);
			openStartTo(startTo);
		} else {
			ApiCache.loadCurrentChannel(getContext(), new RequestListener<Response>() {
				@Override
				public void onSuccess(Response r) {
					hideProgress();

					loaded = true;
					// All three conditions must hold. For example, a live response while RTMP is
					// unavailable gives false and the non-live tab types.
					final boolean live = r instanceof Responses.ArticleMenuInfo && ((Responses.ArticleMenuInfo) r).live && StreamingFragments.isRtmpAvailable();
					GlinkSdk.setLive(getContext(), live);
					// Assigned before setupTabs so its null check keeps this list.
					tabs = SdkNavigator.findTabs(SdkNavigator.getTabTypes(live));
					setupTabs(tabsView);
					openStartTo(startTo);
				}

				@Override
				public void onFailure(PlugError error) {
					hideProgress();

					// Leaving loaded false lets a later applyResponse still build the tabs from a
					// response.
					loaded = false;
					setupTabs(tabsView);
					openStartTo(startTo);
				}
			});
		}
	}

	/**
	 * Each view looks up its current TabItem by type, so changes to showBadge or selectedTab
	 * appear without inflating the views again.
	 */
	private void refreshTabViews() {
		for (int i = 0; i < tabsView.getChildCount(); i++) {
			View view = tabsView.getChildAt(i);

			if (view.getTag() instanceof TabViewHolder) {
				TabViewHolder holder = (TabViewHolder) view.getTag();
				holder.bind(findTab(holder.tabType));
			}
		}
	}

	/**
	 * The bar's thickness is set through its width in landscape and its height in portrait, while
	 * each tab view gets a fixed size of buttonWidth by buttonHeight.
	 */
	private void setupTabs(ViewGroup tabs) {
		tabs.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black2));

		if (this.tabs == null) {
			this.tabs = SdkNavigator.currentTabs();
		}

		ViewGroup.LayoutParams layoutParams = tabs.getLayoutParams();
		if (GlinkSdk.isLandscape()) {
			layoutParams.width = GlinkSdk.getScreenLayout().buttonWidth;
		} else {
			layoutParams.height = GlinkSdk.getScreenLayout().buttonHeight;
		}
		tabs.setLayoutParams(layoutParams);

		// One view per tab, in list order. Each view keeps its TabViewHolder as its tag, which is
		// how refreshTabViews finds it.
		for (TabItem tab : this.tabs) {
			final View view = LayoutInflater.from(getContext()).inflate(R.layout.item_tab, tabs, false);
			View icon = view.findViewById(R.id.image_view);
			view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black2));

			GlinkSdk.getTheme().tintImageIcon(icon);

			TabViewHolder holder = new TabViewHolder(tab.type, view);
			holder.bind(tab);
			view.setTag(holder);

			int width;
			int height;
			width = GlinkSdk.getScreenLayout().buttonWidth;
			height = GlinkSdk.getScreenLayout().buttonHeight;
			tabs.addView(view, new LinearLayout.LayoutParams(width, height));
		}
	}

	@Override
	public void resume() {
		super.resume();

		refreshBadges();
	}

	void refreshBadges() {
		ApiCache.loadCurrentChannel(getContext(), new RequestListener<Response>() {
			@Override
			public void onSuccess(Response r) {
				TabItem notice = findTab(TabType.NOTICE);
				if (r instanceof Responses.ArticleMenuInfo && notice != null) {
					// The badge shows when the later of the event and notice timestamps is after
					// the checked time. For example, checked 1000, notice 900 and event 1200 give
					// latest 1200, so the badge shows.
					long latest = Math.max(((Responses.ArticleMenuInfo) r).eventUpdateTimestamp, ((Responses.ArticleMenuInfo) r).noticeUpdateTimestamp);
					notice.showBadge = CafePrefs.getNoticeCheckedTime(getContext()) < latest;
				}

				TabItem streaming = findTab(TabType.STREAMING);
				if (streaming != null) {
					// The streaming badge stays visible while the latest live alarm has not
					// expired.
					streaming.showBadge = !LiveAlarms.isLatestExpired();
				}

				// Rebinds after both flags change so the views match them.
				refreshTabViews();
			}
		});
	}

	/**
	 * A live alarm that arrives updates the streaming badge.
	 */
	public void onEvent(LiveAlarmMessage message) {
		refreshBadges();
	}

	public TabType getSelectedTabType() {
		return selectedTab;
	}

	void showProgress() {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	void hideProgress() {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

	class TabViewHolder {

		final TabType tabType;

		final View itemView;

		final ImageView iconView;

		final ImageView newIconView;

		TabViewHolder(TabType tabType, View itemView) {
			this.tabType = tabType;
			this.itemView = itemView;

			this.iconView = (ImageView) itemView.findViewById(R.id.image_view);
			// Sized 19 by 19 first, then both sides are set to the smaller button dimension, for
			// example 48 by 48 for a 60 by 48 button.
			GlinkSdk.getScreenLayout().setSize(this.iconView, 19, 19);
			int w = GlinkSdk.getScreenLayout().buttonWidth;
			int h = GlinkSdk.getScreenLayout().buttonHeight;
			iconView.getLayoutParams().width = Math.min(w, h);
			iconView.getLayoutParams().height = Math.min(w, h);

			this.newIconView = (ImageView) itemView.findViewById(R.id.new_icon);

			// Streaming uses the live tag at 24 by 14 and the other tabs use the new tag at 14 by
			// 14. In landscape the badge is pinned to the top-right corner.
			if (TabType.STREAMING.equals(tabType)) {
				newIconView.setImageResource(R.drawable.cf_blt_tag_live);
				GlinkSdk.getScreenLayout().setSize(this.newIconView, 24, 14);

				if (GlinkSdk.isLandscape()) {
					DisplayUtil.setRules(this.newIconView, Arrays.asList(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_RIGHT));
					DisplayUtil.setMargins(this.newIconView, 0, DisplayUtil.dpToPx(6.0F), DisplayUtil.dpToPx(4.0F), 0);
				} else {
					DisplayUtil.setRules(this.newIconView, Arrays.asList(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_RIGHT));
					DisplayUtil.setMargins(this.newIconView, 0, DisplayUtil.dpToPx(6.0F), DisplayUtil.dpToPx(6.0F), 0);
				}

			} else {
				newIconView.setImageResource(R.drawable.cf_blt_tag_new);
				GlinkSdk.getScreenLayout().setSize(this.newIconView, 14, 14);

				if (GlinkSdk.isLandscape()) {
					DisplayUtil.setRules(this.newIconView, Arrays.asList(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_RIGHT));
					DisplayUtil.setMargins(this.newIconView, 0, DisplayUtil.dpToPx(6.0F), DisplayUtil.dpToPx(4.0F), 0);
				} else {
					DisplayUtil.setRules(this.newIconView, Arrays.asList(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_RIGHT));
					DisplayUtil.setMargins(this.newIconView, 0, DisplayUtil.dpToPx(6.0F), DisplayUtil.dpToPx(16.0F), 0);
				}
			}
		}

		void bind(TabItem tab) {
			// Items of another type are ignored, so a holder only ever shows its own tab.
			if (tab.type != tabType) {
				return;
			}

			// The NONE placeholder keeps an empty slot, with no icons and no click listener.
			if (tab.type == TabType.NONE) {
				iconView.setVisibility(View.GONE);
				newIconView.setVisibility(View.GONE);
			} else {
				// The activated state marks the selected tab; the click listener is rebuilt with
				// the current item on every bind.
				itemView.setActivated(tabType == selectedTab);
				itemView.setOnClickListener(TabClickListener.create(this, tab));
				iconView.setImageResource(tab.iconRes);

				newIconView.setVisibility(tab.showBadge ? View.VISIBLE : View.GONE);
			}
		}
	}
}
