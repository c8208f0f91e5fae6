package com.naver.plug.cafe.ui.profile;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Passes a swipe-to-refresh gesture to the owning ProfileArticlesFragment through refresh. It
 * holds no other state.
 */
final class ProfileRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final ProfileArticlesFragment owner;

    private ProfileRefreshListener(ProfileArticlesFragment owner) {
        this.owner = owner;
    }

    public static SwipeRefreshLayout.OnRefreshListener create(ProfileArticlesFragment owner) {
        return new ProfileRefreshListener(owner);
    }

    @Override
    public void onRefresh() {
        this.owner.refresh();
    }
}
