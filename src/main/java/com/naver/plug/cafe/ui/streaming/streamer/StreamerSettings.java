/*
 * Holds the settings and running state of one streaming session and carries it between components
 * as a Parcelable. The public constructor takes its defaults from an AuthorizeResponse,
 * applyStreamingKey fills in the key fields, and callers set liveId and linkUrl directly.
 * addElapsed accumulates broadcast time, which isPublishTimeReached compares against the allowed
 * publish time and formatElapsed renders for display. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them.
 */
package com.naver.plug.cafe.ui.streaming.streamer;

import android.os.Parcel;
import android.os.Parcelable;

import com.naver.plug.cafe.api.streaming.AuthorizeResponse;
import com.naver.plug.cafe.api.streaming.StreamingKeyResponse;
import com.naver.plug.cafe.util.TimeFormatter;

import java.util.concurrent.TimeUnit;

public class StreamerSettings implements Parcelable {

    /**
     * Each constant pairs a display label with a video height and a bitrate value; the constructor
     * defaults to NORMAL.
     */
    public enum StreamQuality {

        HIGH("720p", 720, 2048000),
        NORMAL("480p", 480, 1638400),
        LOW("360p", 360, 1228800),
        ;

        public final int height;
        public final int bitrate;

        final String label;

        StreamQuality(String label, int height, int bitrate) {
            this.label = label;
            this.height = height;
            this.bitrate = bitrate;
        }

    }

    public String title;
    public boolean selfCamera;

    /**
     * Counted in seconds, as isPublishTimeReached converts it with TimeUnit.SECONDS before
     * comparing it with milliseconds.
     */
    private int publishActiveTime;

    public boolean audioEnabled;
    public boolean videoEnabled;
    public boolean previewEnabled;

    public String streamingId;
    public String streamKey;
	public String streamUrl;
	public String liveId;
	
	public String linkUrl;

    private long elapsedMillis;
    private boolean streaming;
    public StreamQuality quality;
		
    /**
     * Title starts empty, audio is on, video follows whether a self camera is allowed, and the key
     * and live fields stay null until applyStreamingKey runs and the caller sets liveId and
     * linkUrl.
     */
    public StreamerSettings(AuthorizeResponse response) {
        title = "";
        selfCamera = response.selfCamera;
        publishActiveTime = response.publishActiveTime;

        audioEnabled = true;
        videoEnabled = selfCamera;
        quality = StreamQuality.NORMAL;
    }

    /**
     * Must read in the same order as writeToParcel: booleans come back from single bytes where any
     * nonzero value means true, and quality is restored as a serialized enum.
     */
    protected StreamerSettings(Parcel in) {
        this.title = in.readString();
        this.selfCamera = in.readByte() != 0;
        this.publishActiveTime = in.readInt();
        this.audioEnabled = in.readByte() != 0;
        this.videoEnabled = in.readByte() != 0;
        this.previewEnabled = in.readByte() != 0;
        this.streamingId = in.readString();
        this.streamKey = in.readString();
        this.streamUrl = in.readString();
        this.liveId = in.readString();
        this.linkUrl = in.readString();
        this.elapsedMillis = in.readLong();
        this.streaming = in.readByte() != 0;
        this.quality = (StreamQuality) in.readSerializable();
    }

    void addElapsed(long millis) {
        elapsedMillis += millis;
    }

    void applyStreamingKey(StreamingKeyResponse key) {
        streamingId = key.streamingId;
        streamKey = key.streamKey;
		streamUrl = key.streamUrl;
    }

    public void setStreaming(boolean streaming) {
        this.streaming = streaming;
    }

    public boolean getStreaming() {
        return streaming;
    }

    /**
     * Example: with publishActiveTime 60 the limit is 60000 ms, so 59999 elapsed gives false and
     * 60000 gives true.
     */
    boolean isPublishTimeReached() {
        return elapsedMillis >= TimeUnit.SECONDS.toMillis(publishActiveTime);
    }

    /**
     * The accumulated milliseconds are narrowed to int before being passed to
     * TimeFormatter.formatDuration.
     */
    String formatElapsed() {
        return TimeFormatter.formatDuration((int) elapsedMillis);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order mirrors the Parcel constructor, so any new field must be added at the same
     * position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeByte(this.selfCamera ? (byte) 1 : (byte) 0);
        dest.writeInt(this.publishActiveTime);
        dest.writeByte(this.audioEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.videoEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.previewEnabled ? (byte) 1 : (byte) 0);
        dest.writeString(this.streamingId);
        dest.writeString(this.streamKey);
		dest.writeString(this.streamUrl);
        dest.writeString(this.liveId);
        dest.writeString(this.linkUrl);
        dest.writeLong(this.elapsedMillis);
        dest.writeByte(this.streaming ? (byte) 1 : (byte) 0);
        dest.writeSerializable(this.quality);
    }

    public static final Creator<StreamerSettings> CREATOR = new Creator<StreamerSettings>() {
        @Override
        public StreamerSettings createFromParcel(Parcel source) {
            return new StreamerSettings(source);
        }

        @Override
        public StreamerSettings[] newArray(int size) {
            return new StreamerSettings[size];
        }
    };
}
