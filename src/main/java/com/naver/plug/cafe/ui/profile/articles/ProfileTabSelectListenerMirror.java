/*
 * Does the same forwarding as ProfileTabSelectListener and is attached by setupTabsWithResponse.
 * Each checked-id change goes to ProfileTabs.showTabs with the fragment's current tabs and the
 * stored container.
 */
package com.naver.plug.cafe.ui.profile.articles;

import android.view.ViewGroup;
import android.widget.RadioGroup;

final class ProfileTabSelectListenerMirror implements RadioGroup.OnCheckedChangeListener {

    private final ProfileArticlesFragment fragment;
    private final ViewGroup container;


    private ProfileTabSelectListenerMirror(ProfileArticlesFragment fragment, ViewGroup container) {
        this.fragment = fragment;
        this.container = container;
    }


    public static RadioGroup.OnCheckedChangeListener create(ProfileArticlesFragment fragment, ViewGroup container) {
        return new ProfileTabSelectListenerMirror(fragment, container);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An id that matches no tab, such as one from a cleared group, selects nothing in
        // showTabs, so every added tab fragment is hidden.
        ProfileTabs.showTabs(fragment.tabs, container, checkedId);
    }

}
