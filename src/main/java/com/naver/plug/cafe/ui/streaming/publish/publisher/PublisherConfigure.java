package com.naver.plug.cafe.ui.streaming.publish.publisher;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.naver.plug.cafe.ui.streaming.streamer.StreamerSettings;

/**
 * What one publish needs from the streamer settings: the ingest address with the stream key, the
 * video size (the screen scaled so its short side is the quality's height), bitrate and audio.
 */
public class PublisherConfigure {
    public final String url;
    public final int width;
    public final int height;
    public final int bitrate;
    public final boolean audioEnabled;

    public PublisherConfigure(StreamerSettings settings) {
        String streamUrl = settings.streamUrl != null ? settings.streamUrl : "";
        url = streamUrl.endsWith("/") ? streamUrl + settings.streamKey : streamUrl + "/" + settings.streamKey;

        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int shortSide = Math.max(1, Math.min(metrics.widthPixels, metrics.heightPixels));
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int scaledShort = settings.quality.height;
        // Encoders want even sizes: 1080x1920 at 480p gives 480x852 (853 rounded down to even).
        int scaledLong = (int) ((long) longSide * scaledShort / shortSide) & ~1;
        boolean portrait = metrics.heightPixels >= metrics.widthPixels;
        width = portrait ? scaledShort : scaledLong;
        height = portrait ? scaledLong : scaledShort;

        bitrate = settings.quality.bitrate;
        audioEnabled = settings.audioEnabled;
    }
}
