package com.naver.plug.cafe.ui.streaming.viewer;

import com.naver.plug.cafe.api.streaming.StreamingResponse;
import com.naver.plug.cafe.ui.streaming.StreamingReportFragment;

/**
 * MVP contract between the viewer presenter and the view that plays a stream or video. The names
 * are the other way round: the screen (StreamingViewerFragment2) implements ViewerPresenter and the
 * presenter (StreamingViewerPresenter) implements ViewerView.
 */
class StreamingContract {
    interface ViewerPresenter {
        void setPresenter(Object presenter);

        void start();

        void setLikeState(int count, boolean state);

        void playVideo(StreamingResponse.Quality quality, boolean seekToSaved);

        void showReport(StreamingReportFragment.Report report);

        void showStreaming2(WatchingStreaming streaming);

        void showTitle(String message);

        void showError(String message, int resId);

        void closeViewer();

        void showStreaming(WatchingStreaming streaming);

        void showVideo(WatchingStreaming streaming);
    }

    interface ViewerView {
        void onStart();

        void setQuality(StreamingResponse.Quality quality, boolean seekToSaved);

        WatchingStreaming.StreamingType getStreamType();

        void reportWatchTime();

        void schedulePolling();

        void stopPolling();

        void showMoreMenu();

        void showQualityMenu();

        void deleteStreaming();

        void showReport();

        void likeStreaming();

        void shareStreaming();
    }
}
