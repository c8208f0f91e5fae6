/*
 * Builds the profile tab list and switches between tab fragments. TabFactory decides which tab
 * types exist and creates a ProfileTab with a new child fragment for each. findTabId maps a type
 * back to its button id. showTabs, called on each radio change, adds, shows or hides the fragments
 * in a single transaction keyed by each type's tag. The only state is the shared factory and the
 * loaded flag on each ProfileTab.
 */
package com.naver.plug.cafe.ui.profile.articles;

import android.view.ViewGroup;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.streaming.list.StreamingListFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 프로파일 탭에서 사용되는 탭들을 선언 제작하기 위한 헬퍼 메소드 모음.
 */
class ProfileTabs {

    /**
     * A single instance shared by loadTabs and the static TabFactory.getTabTypes.
     */
    private static TabFactory factory = new TabFactory();

    /**
     * Returns the first tab whose owner equals type, or 0 when type is null or not in the list;
     * callers treat 0 as no match. tabs must be non-null.
     */
    static int findTabId(List<ProfileTab> tabs, ProfileTab.TabType type) {
        if (type != null) {
            for (ProfileTab profileTab : tabs) {
                if (type.equals(profileTab.owner)) {
                    return profileTab.tabId;
                }
            }
        }

        return 0;
    }

    static List<ProfileTab> loadTabs(final String profileId) {
        return factory.createTabs(profileId);
    }

    /**
     * Add, show and hide calls are collected in this transaction and committed once at the end.
     */
    static void showTabs(final List<ProfileTab> tabs, final ViewGroup content, final int tabId) {
        PlugFragmentManager.DialogTransaction transaction = PlugFragmentManager.getInstance().beginTransaction();

        for (ProfileTab tab : tabs) {
            if (tab.fragment != null) {
                if (tab.tabId == tabId) {
                    // A fragment is added only the first time its tab is chosen, and only when no
                    // fragment already holds its tag; later selections just show it. onDataChanged
                    // runs on every selection, first or not.
                    if (!tab.loaded && PlugFragmentManager.getInstance().findFragmentByTag(tab.owner.key) == null) {
                        tab.loaded = true;
                        transaction.add(tab.fragment, tab.owner.key, content, R.id.profile_article_content);
                    } else {
                        transaction.show(tab.fragment);
                    }

                    tab.fragment.onDataChanged();
                } else {
                    // Tabs whose tag is not registered, meaning their fragment was never added,
                    // are not hidden.
                    if (PlugFragmentManager.getInstance().findFragmentByTag(tab.owner.key) != null) {
                        transaction.hide(tab.fragment);
                    }
                }
            }
        }
        transaction.commit();
    }


    /**
     * 하나의 프로파일에 보여지는 탭들을 결정하고 제작한다. 설정에 따라서 다른 탭들이 표시된다.
     */
    public static class TabFactory {

        /**
         * This static entry point reads the types from the shared factory, not from the instance
         * it is called for.
         */
        static List<ProfileTab.TabType> getTabTypes() {
            return factory.getAvailableTabTypes();
        }

        ProfileTab createTab(ProfileTab.TabType tabType, String profileId) {
            ProfileTab profileTab;
            // WRITE, COMMENT and LIKE differ only in button id, and each picks its fragment class
            // by GlinkSdk.isMoot(). STREAMING always uses StreamingListFragment. NONE reaches the
            // default branch and throws IllegalArgumentException.
            switch (tabType) {
                case WRITE:
                    if (GlinkSdk.isMoot()) {
                        profileTab = new ProfileTab(tabType, R.id.profile_write_tab, com.naver.plug.moot.ui.profile.ProfileArticlesFragment.newInstance(GlinkSdk.getContext(), profileId, tabType));
                    } else {
                        profileTab = new ProfileTab(tabType, R.id.profile_write_tab, com.naver.plug.cafe.ui.profile.ProfileArticlesFragment.newInstance(GlinkSdk.getContext(), profileId, tabType));
                    }
                    break;
                case COMMENT:
                    if (GlinkSdk.isMoot()) {
                        profileTab = new ProfileTab(tabType, R.id.profile_comment_tab, com.naver.plug.moot.ui.profile.ProfileArticlesFragment.newInstance(GlinkSdk.getContext(), profileId, tabType));
                    } else {
                        profileTab = new ProfileTab(tabType, R.id.profile_comment_tab, com.naver.plug.cafe.ui.profile.ProfileArticlesFragment.newInstance(GlinkSdk.getContext(), profileId, tabType));
                    }
                    break;
                case LIKE:
                    if (GlinkSdk.isMoot()) {
                        profileTab = new ProfileTab(tabType, R.id.profile_like_tab, com.naver.plug.moot.ui.profile.ProfileArticlesFragment.newInstance(GlinkSdk.getContext(), profileId, tabType));
                    } else {
                        profileTab = new ProfileTab(tabType, R.id.profile_like_tab, com.naver.plug.cafe.ui.profile.ProfileArticlesFragment.newInstance(GlinkSdk.getContext(), profileId, tabType));
                    }
                    break;
                case STREAMING:
                    profileTab = new ProfileTab(tabType, R.id.profile_streaming_tab, StreamingListFragment.newInstance(GlinkSdk.getContext(), profileId));
                    break;
                default:
                    throw new IllegalArgumentException("지원하지 않는 type 입니다.");
            }
            return profileTab;
        }

        List<ProfileTab> createTabs(final String profileId) {
            return createTabsFor(getTabTypes(), profileId);
        }

        /**
         * Keeps the order of tabTypes, which decides which tab findTabId matches first, and
         * returns a read-only view.
         */
        List<ProfileTab> createTabsFor(List<ProfileTab.TabType> tabTypes, String profileId) {
            List<ProfileTab> tabs = new ArrayList<>();
            for (ProfileTab.TabType tabType : tabTypes) {
                tabs.add(createTab(tabType, profileId));
            }
            return Collections.unmodifiableList(tabs);
        }


        /**
         * Under GlinkSdk.isMoot() this gives three types, without STREAMING; otherwise it gives
         * four. NONE is never included, so createTab never throws for these lists.
         */
        List<ProfileTab.TabType> getAvailableTabTypes() {
            if (GlinkSdk.isMoot()) {
                return Arrays.asList(ProfileTab.TabType.WRITE, ProfileTab.TabType.COMMENT, ProfileTab.TabType.LIKE);
            } else {
                return Arrays.asList(ProfileTab.TabType.WRITE, ProfileTab.TabType.COMMENT, ProfileTab.TabType.LIKE, ProfileTab.TabType.STREAMING);
            }
        }
    }
}
