/*
 * Builds the media tab list and switches which tab's fragment is shown through
 * PlugFragmentManager, using each type's label as the fragment tag. Each call to getTabs creates a
 * new unmodifiable PHOTOS and VIDEOS list with new fragment instances. switchTab adds the selected
 * fragment the first time, shows it on later switches, hides every other tab already registered,
 * and commits all of it as one transaction. refreshTabFragment retries the selected fragment only
 * when it is attached and in the window.
 */
package com.naver.plug.cafe.ui.media.tab;

import android.view.ViewGroup;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.media.AllMediaFragment;
import com.naver.plug.cafe.ui.parent.ErrorViewFragment;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.moot.ui.media.MediaListFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MediaTabs {

    /**
     * One shared factory serves both getTabs and MediaTabFactory.getTypes.
     */
    private static MediaTabFactory factory = new MediaTabFactory();

    public static List<MediaTab> getTabs() {
        return factory.createDefaultTabs();
    }

    public static void refreshTabFragment(List<MediaTab> tabs, int id) {
        for (MediaTab tab : tabs) {
            if (tab.fragment != null) {
                if (tab.tabId == id) {
                    // The fragment is looked up by tag, so the retry goes to the instance
                    // registered with the manager.
                    ErrorViewFragment fragment = (ErrorViewFragment) PlugFragmentManager.getInstance().findFragmentByTag(tab.type.label);
                    if (tab.attached && fragment != null && fragment.isAttachedToWindow()) {
                        fragment.retry();
                        // Only the first matching tab is retried.
                        break;
                    }
                }
            }
        }
    }

    public static void switchTab(List<MediaTab> tabs, ViewGroup content, int id) {
        PlugFragmentManager.DialogTransaction transaction = PlugFragmentManager.getInstance().beginTransaction();
        for (MediaTab tab : tabs) {
            if (tab.fragment != null) {
                if (tab.tabId == id) {
                    // A fragment is added only when the tab is not flagged and its tag is not
                    // registered yet; otherwise this tab's fragment is shown.
                    if (!tab.attached && PlugFragmentManager.getInstance().findFragmentByTag(tab.type.label) == null) {
                        tab.attached = true;
                        transaction.add(tab.fragment, tab.type.label, content, R.id.media_content);
                    } else {
                        transaction.show(tab.fragment);
                    }
                    // onDataChanged runs on each switch, so the shown fragment can reload and log
                    // its scene.
                    tab.fragment.onDataChanged();
                } else if (PlugFragmentManager.getInstance().findFragmentByTag(tab.type.label) != null) {
                    transaction.hide(tab.fragment);
                }
            }
        }
        transaction.commit();
    }

    public static class MediaTabFactory {
        static List<MediaTab.MediaTabType> getTypes() {
            return factory.defaultTypes();
        }

        MediaTab createTab(MediaTab.MediaTabType mediaTabType) {
            switch (mediaTabType) {
                case PHOTOS:
                    // Moot builds use MediaListFragment and other builds use AllMediaFragment,
                    // both over the all-images menu.
                    MediaTab imageTab = GlinkSdk.isMoot()
                            ? new MediaTab(mediaTabType, R.id.media_menu_image, MediaListFragment.newInstance(GlinkSdk.getContext(), Menu.allImages(null)))
                            : new MediaTab(mediaTabType, R.id.media_menu_image, AllMediaFragment.newInstance(GlinkSdk.getContext(), Menu.allImages(null)));
                    return imageTab;
                case VIDEOS:
                    MediaTab videoTab = GlinkSdk.isMoot()
                            ? new MediaTab(mediaTabType, R.id.media_menu_video, MediaListFragment.newInstance(GlinkSdk.getContext(), Menu.allVideos(null)))
                            : new MediaTab(mediaTabType, R.id.media_menu_video, AllMediaFragment.newInstance(GlinkSdk.getContext(), Menu.allVideos(null)));
                    return videoTab;
                default:
                    // NONE, or any type other than PHOTOS and VIDEOS, throws.
                    throw new IllegalArgumentException("지원하지 않는 type 입니다.");
            }
        }

        List<MediaTab> createTabs(List<MediaTab.MediaTabType> mediaTabTypes) {
            List<MediaTab> mediaTabs = new ArrayList<MediaTab>();
            for (MediaTab.MediaTabType type : mediaTabTypes) {
                MediaTab tab = createTab(type);
                mediaTabs.add(tab);
            }
            return Collections.unmodifiableList(mediaTabs);
        }

        List<MediaTab> createDefaultTabs() {
            return createTabs(getTypes());
        }

        List<MediaTab.MediaTabType> defaultTypes() {
            return Arrays.asList(
                    MediaTab.MediaTabType.PHOTOS,
                    MediaTab.MediaTabType.VIDEOS
            );
        }
    }
}
