/*
 * Pairs the chat list view with its presenter. The view shows the input and a message's detail,
 * while the presenter opens, writes, pages and sends messages and is released when the view's
 * fragment is destroyed.
 */
package com.naver.plug.cafe.ui.streaming.chatting;

import com.naver.plug.cafe.api.streaming.ChattingMessage;
import com.naver.plug.cafe.ui.streaming.viewer.WatchingStreaming;
import com.naver.plug.cafe.util.BaseContract;

public class ChattingContract {
    public interface View extends BaseContract.BaseView<Presenter> {
        void showLoading();
        void showMessageDetail(WatchingStreaming streaming, ChattingMessage message);
    }

    interface Presenter extends BaseContract.BasePresenter {
        void openMessage(ChattingMessage message);
        void writeMessage();
        void loadMore();
        void sendMessage(String text);
        void release();
    }
}
