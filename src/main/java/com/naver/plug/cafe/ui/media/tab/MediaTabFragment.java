/*
 * Hosts a radio group that switches between the photo and video tabs, each with its own fragment
 * from MediaTabs. The first type comes from the "TAB_TAG" argument and defaults to PHOTOS. retry
 * loads the current channel and, on success, checks the radio button for currentType. Checking a
 * button fires TabCheckListener, which adds or shows the chosen tab's fragment, hides the others
 * and updates currentType. tabs and currentType have package access so that listener can read and
 * write them.
 */
package com.naver.plug.cafe.ui.media.tab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.api.analytics.ApiCache;
import com.naver.plug.cafe.ui.parent.ErrorViewFragment;
import com.naver.plug.cafe.ui.widget.MenuRadioButton;
import com.naver.plug.cafe.ui.widget.ScrollListenerLayout;
import com.naver.plug.cafe.util.JackpotLogger;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

import java.util.List;

public class MediaTabFragment extends ErrorViewFragment {

    List<MediaTab> tabs;
    private RadioGroup radioGroup;
    MediaTab.MediaTabType currentType;

    public MediaTabFragment(Context context) {
        super(context);
    }

    public static MediaTabFragment newInstance(Context context, MediaTab.MediaTabType type) {
        Bundle args = new Bundle();
        args.putSerializable("TAB_TAG", type);
        MediaTabFragment frag = new MediaTabFragment(context);
        frag.setArguments(args);
        return frag;
    }

    /**
     * A type without a tab, such as NONE, falls back to the image button id.
     */
    private int tabIdFor(MediaTab.MediaTabType type) {
        for (MediaTab tab : tabs) {
            if (type.equals(tab.type)) {
                return tab.tabId;
            }
        }
        return R.id.media_menu_image;
    }

    /**
     * An id that matches no tab maps to PHOTOS.
     */
    MediaTab.MediaTabType typeForTab(int tabId) {
        for (MediaTab tab : tabs) {
            if (tabId == tab.tabId) {
                return tab.type;
            }
        }
        return MediaTab.MediaTabType.PHOTOS;
    }

    private void setupTabs(ViewGroup view) {
        radioGroup = ((RadioGroup) view.findViewById(R.id.media_menu_radio_group));
        RadioButton photo = (RadioButton) view.findViewById(R.id.media_menu_image);
        MenuRadioButton video = (MenuRadioButton) view.findViewById(R.id.media_menu_video);
        GlinkSdk.getTheme().applyCheckedStyle(photo, false);
        GlinkSdk.getTheme().applyCheckedStyle(video, false);

        radioGroup.setOnCheckedChangeListener(TabCheckListener.create(this, view));
    }

    private void syncRadioChecked() {
        // On the first sync nothing is checked, so checking a button fires the listener and shows
        // that tab.
        if (radioGroup.getCheckedRadioButtonId() == -1) {
            radioGroup.check(tabIdFor(currentType));
        } else {
            // Checking the button that is already checked does not fire the listener, so the
            // visible tab is told to retry directly.
            radioGroup.check(tabIdFor(currentType));
            MediaTabs.refreshTabFragment(tabs, tabIdFor(currentType));
        }
    }

    private void logTabEnter() {
        if (currentType != null) {
            if (currentType == MediaTab.MediaTabType.PHOTOS) {
                JackpotLogger.log(JackpotEvent.SCENE_ENTER.MEDIA_IMAGE_LIST);
            } else if (currentType == MediaTab.MediaTabType.VIDEOS) {
                JackpotLogger.log(JackpotEvent.SCENE_ENTER.MEDIA_VIDEO_LIST);
            }
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_media_tab, null, false);
    }

    @Override
    public void retry() {
        ApiCache.loadCurrentChannel(getContext(), new RequestListener<Response>() {
            @Override
            public void onFailure(PlugError error) {
                showError(error);
            }

            @Override
            public void onSuccess(Response response) {
                hideErrorView();
                syncRadioChecked();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabs = MediaTabs.getTabs();
        // getArguments must not be null here, which newInstance ensures.
        currentType = (MediaTab.MediaTabType) getArguments().getSerializable("TAB_TAG");
        if (currentType == null) {
            currentType = MediaTab.MediaTabType.PHOTOS;
        }
        ScrollListenerLayout scrollView = (ScrollListenerLayout) view.findViewById(R.id.media_list_scroll_view);
        scrollView.setEnable(true);
        scrollView.setNestedScrollEnable(true);
        setupTabs((ViewGroup) view);
        // The first tab is shown only after this channel load succeeds and syncRadioChecked checks
        // its button.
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
        if (isAttachedToWindow()) {
            if (radioGroup != null) {
                // Re-checks the current button without reloading, so the visible tab and the
                // buttons agree again.
                radioGroup.check(tabIdFor(currentType));
            }
            logTabEnter();
        }
    }
}
