package com.naver.plug.cafe.ui.streaming.viewer;

import com.naver.plug.cafe.api.streaming.StreamingResponse;
import com.naver.plug.cafe.ui.streaming.StreamingReportFragment;
import com.naver.plug.cafe.util.Mvp;

/**
 * MVP contract between the viewer presenter and the view that plays a stream or video.
 */
class StreamingContract {
    interface ViewerPresenter extends Mvp.BasePresenter<ViewerView> {
        void start();

        void showProfile(String fullName, int profileImageRes);

        void updateLikeCount(int likeCount, boolean online);

        void changeQuality(StreamingResponse.Quality quality, boolean adult);

        void setStreaming(WatchingStreaming streaming);

        void stop();

        void showStreaming(WatchingStreaming watchingStreaming);

        void showVideo(WatchingStreaming watchingStreaming);

        void showError(String errorMessage);

        void report(StreamingReportFragment.Report report);
    }

    interface ViewerView extends Mvp.BaseView {
        void showLoading();

        void hideLoading();

        void play();

        void pause();

        void showEnded();

        void showRetry();

        WatchingStreaming.StreamingType getStreamType();

        void setQuality(StreamingResponse.Quality quality, boolean adult);

        void finish();

        void minimize();

        void refresh();
    }
}
