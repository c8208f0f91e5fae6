/*
 * Reacts to a tab button being checked. It switches the visible fragment inside the content view
 * given at creation, then stores the type for that button id as the host fragment's currentType,
 * so later syncs keep the same tab.
 */
package com.naver.plug.cafe.ui.media.tab;

import android.view.ViewGroup;
import android.widget.RadioGroup;

final class TabCheckListener implements RadioGroup.OnCheckedChangeListener {

    private final MediaTabFragment fragment;
    private final ViewGroup group;

    private TabCheckListener(MediaTabFragment fragment, ViewGroup group) {
        this.fragment = fragment;
        this.group = group;
    }

    public static RadioGroup.OnCheckedChangeListener create(MediaTabFragment fragment, ViewGroup group) {
        return new TabCheckListener(fragment, group);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        MediaTabs.switchTab(fragment.tabs, group, id);
        fragment.currentType = fragment.typeForTab(id);
    }
}
