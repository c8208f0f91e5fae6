/*
 * Runnable bound to one stream quality that, when run, makes it the dialog's selected quality and
 * shows its label in the given text view; the resolution menu builds one per quality.
 */
package com.naver.plug.cafe.ui.streaming.streamer;

import android.widget.TextView;

final class ResolutionSelectRunnable implements Runnable {
    private final StreamerSettingsDialog owner;
    private final StreamerSettings.StreamQuality resolution;
    private final TextView resolutionView;

    private ResolutionSelectRunnable(StreamerSettingsDialog owner, StreamerSettings.StreamQuality resolution, TextView resolutionView) {
        this.owner = owner;
        this.resolution = resolution;
        this.resolutionView = resolutionView;
    }

    public static Runnable create(StreamerSettingsDialog owner, StreamerSettings.StreamQuality resolution, TextView resolutionView) {
        return new ResolutionSelectRunnable(owner, resolution, resolutionView);
    }

    @Override
    public void run() {
        // Writes straight into the dialog's shared settings object, so this choice is what
        // createStream later receives.
        owner.settings.quality = resolution;
        resolutionView.setText(resolution.label);
    }
}
