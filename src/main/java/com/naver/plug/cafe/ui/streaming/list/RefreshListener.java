/*
 * Forwards a swipe-to-refresh gesture to the streaming list fragment by calling its retry(); the
 * private constructor leaves create() as the only way to build one.
 */
package com.naver.plug.cafe.ui.streaming.list;

import android.support.v4.widget.SwipeRefreshLayout;

final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    private final StreamingListFragment holder;

    private RefreshListener(StreamingListFragment holder) {
        this.holder = holder;
    }

    public static SwipeRefreshLayout.OnRefreshListener create(StreamingListFragment holder) {
        return new RefreshListener(holder);
    }

    @Override
    public void onRefresh() {
        holder.retry();
    }

}
