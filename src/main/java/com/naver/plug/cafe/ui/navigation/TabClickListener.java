/*
 * Click listener that opens a tab by passing its type to SdkNavigator.selectTab; instances come
 * only from create.
 */
package com.naver.plug.cafe.ui.navigation;

import android.view.View;

/**
 * Opens its tab when the tab's view is clicked.
 */
final class TabClickListener implements View.OnClickListener {

    private final TabsFragment.TabViewHolder holder;
    private final TabItem tab;

    private TabClickListener(TabsFragment.TabViewHolder holder, TabItem tab) {
        this.holder = holder;
        this.tab = tab;
    }

    public static View.OnClickListener create(TabsFragment.TabViewHolder holder, TabItem tab) {
        return new TabClickListener(holder, tab);
    }

    @Override
    public void onClick(View v) {
        SdkNavigator.selectTab(tab.type);
    }
}
