/*
 * Forwards a tap on a chat row to the fragment's presenter as a request to open that row's
 * message; the presenter must be set before any row is tapped.
 */
package com.naver.plug.cafe.ui.streaming.chatting;

final class ChattingItemListener implements ChattingAdapter.ItemClickListener {
    private final ChattingFragment fragment;

    private ChattingItemListener(ChattingFragment fragment) {
        this.fragment = fragment;
    }

    public static ChattingAdapter.ItemClickListener create(ChattingFragment fragment) {
        return new ChattingItemListener(fragment);
    }

    @Override
    public void onItemClick(ChattingAdapter.ChattingItem item) {
        fragment.presenter.openMessage(item.message);
    }
}
