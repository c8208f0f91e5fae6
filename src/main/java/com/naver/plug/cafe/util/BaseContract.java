package com.naver.plug.cafe.util;

/**
 * The view-presenter contract of the SDK's screens.
 */
public interface BaseContract {
    interface BaseView<T> {
        void setPresenter(T presenter);
    }

    interface BasePresenter {
        void start();
    }
}
