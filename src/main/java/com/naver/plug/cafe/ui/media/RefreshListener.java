/*
 * Sends a swipe-to-refresh gesture to AllMediaFragment.retry, which reloads the channel and then
 * the first media page.
 */
package com.naver.plug.cafe.ui.media;

import android.support.v4.widget.SwipeRefreshLayout;

final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    private final AllMediaFragment fragment;

    private RefreshListener(AllMediaFragment fragment) {
        this.fragment = fragment;
    }

    public static SwipeRefreshLayout.OnRefreshListener create(AllMediaFragment fragment) {
        return new RefreshListener(fragment);
    }

    @Override
    public void onRefresh() {
        fragment.retry();
    }
}
