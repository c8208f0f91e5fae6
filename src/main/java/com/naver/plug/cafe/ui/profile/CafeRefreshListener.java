/*
 * Turns a swipe-to-refresh gesture into a call to retry on the ProfileFragment it was created
 * with, and keeps no other state.
 */
package com.naver.plug.cafe.ui.profile;

import android.support.v4.widget.SwipeRefreshLayout;

final class CafeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final ProfileFragment owner;

    private CafeRefreshListener(ProfileFragment owner) {
        this.owner = owner;
    }

    public static SwipeRefreshLayout.OnRefreshListener create(ProfileFragment owner) {
        return new CafeRefreshListener(owner);
    }

    @Override
    public void onRefresh() {
        this.owner.retry();
    }
}
