/*
 * Click listener for the streamer overlay that opens the streamer settings screen. It uses the
 * widget fragment's activity and looks up the settings through that fragment's manager at the
 * moment of the tap.
 */
package com.naver.plug.cafe.ui.streaming.streamer;

import android.view.View;

import com.naver.plug.cafe.ui.streaming.StreamingFragments;

/**
 * 스트리머 오버레이의 터치를 처리합니다.
 */
final class StreamerTouchListener implements View.OnClickListener {
    private final StreamerWidgetFragment streamer;

    private StreamerTouchListener(final StreamerWidgetFragment streamer) {
        this.streamer = streamer;
    }

    /**
     * Returns the listener as a plain View.OnClickListener, so callers can only attach it to
     * views.
     */
    public static View.OnClickListener create(final StreamerWidgetFragment streamer) {
        return new StreamerTouchListener(streamer);
    }

    @Override
    public void onClick(final View v) {
        // Reads getActivity() and getFragmentManager() at click time, so it only works while the
        // widget is attached to an activity.
        StreamingFragments.showSettings(streamer.getActivity(), StreamingFragments.getStreamerSettings(streamer.getFragmentManager()), true);
    }
}
