/*
 * A thin RecordController that passes each call to the shared ScreenRecorder singleton, tagged
 * with CUSTOM mode. As a result, stop ends only a CUSTOM recording, and isRecording ignores one
 * started in WIDGET mode.
 */
package com.naver.plug.cafe.ui.record;

import android.app.Fragment;

import com.naver.glink.android.sdk.GlinkSdk;

public class CustomRecordController implements RecordController {

    public static RecordController create() {
        return new CustomRecordController();
    }

    @Override
    public void stop() {
        ScreenRecorder.stopIfMode(ScreenRecorder.RecordMode.CUSTOM);
    }

    @Override
    public void start(Fragment parent, RecordSettings settings) {
        ScreenRecorder.start(parent, settings, ScreenRecorder.RecordMode.CUSTOM);
    }

    @Override
    public void setListener(ScreenRecorder.RecordListener listener) {
        ScreenRecorder.getInstance().setListener(listener);
    }

    @Override
    public boolean isRecording() {
        boolean result = false;
        // Where the SDK lacks record support, this reports false without touching the
        // ScreenRecorder instance.
        if (!GlinkSdk.isRecordSupported()) {
            result = false;
        } else {
            result = ScreenRecorder.getInstance().isRecording(ScreenRecorder.RecordMode.CUSTOM);
        }

        return result;
    }
}
