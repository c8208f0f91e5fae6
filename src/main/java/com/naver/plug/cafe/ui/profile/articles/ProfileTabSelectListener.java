/*
 * Radio-group listener that passes every checked-id change to ProfileTabs.showTabs, together with
 * the fragment's tab list and the view it was created for.
 */
package com.naver.plug.cafe.ui.profile.articles;

import android.view.ViewGroup;
import android.widget.RadioGroup;

final class ProfileTabSelectListener implements RadioGroup.OnCheckedChangeListener {

    private final ProfileArticlesFragment fragment;
    private final ViewGroup container;


    private ProfileTabSelectListener(ProfileArticlesFragment fragment, ViewGroup container) {
        this.fragment = fragment;
        this.container = container;
    }


    public static RadioGroup.OnCheckedChangeListener create(ProfileArticlesFragment fragment, ViewGroup container) {
        return new ProfileTabSelectListener(fragment, container);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // tabs is read at each change rather than captured, so it sees the list set in
        // onViewCreated.
        ProfileTabs.showTabs(fragment.tabs, container, checkedId);
    }

}
