/*
 * Describes one live stream or video as read from a response: its status code, stream identity,
 * counts, available qualities and per-action permissions. The integer status is mapped to
 * StreamingStatus on each read. The nested Quality, Authorities and Authority types can be written
 * to and restored from a Parcel.
 */
package com.naver.plug.cafe.api.streaming;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.naver.plug.core.api.Response;

import java.util.Collections;
import java.util.List;

@Keep
public class StreamingResponse extends Response {
    public int streamingStatus;
    public String liveId;
    public String title;
    public String streamerId;
    public String nickName;
    public String thumbnailImage;
    public String streamerProfileImageUrl;
    /**
     * Starts as an empty immutable list, so a response without qualities yields an empty list
     * instead of null.
     */
    public List<Quality> qualities = Collections.emptyList();

    public boolean own;

    public int viewCount;

    public int likeCount;

    public String linkUrl;

    public String createDateTime;

    public Authorities authority;

    public StreamingStatus getStreamingStatus() {
        // A code not listed in StreamingStatus, such as 7, maps to UNKNOWN.
        return StreamingStatus.from(streamingStatus);
    }

    public final static int STREAMING_ENDED_ERROR_CODE = 11017;

    @Keep
    public static class Quality implements Parcelable {

        public boolean defaultVideo;
        public String qualityId;
        public String title;
        public String url;

        /**
         * Reads in the same order that writeToParcel writes: the defaultVideo byte, then
         * qualityId, title and url.
         */
        protected Quality(Parcel in) {
            defaultVideo = in.readByte() != 0;
            qualityId = in.readString();
            title = in.readString();
            url = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The boolean is stored as one byte, 1 for true, and read back as true for any
            // non-zero value.
            dest.writeByte((byte) (defaultVideo ? 1 : 0));
            dest.writeString(qualityId);
            dest.writeString(title);
            dest.writeString(url);
        }

        public static final Creator<Quality> CREATOR = new Creator<Quality>() {
            @Override
            public Quality createFromParcel(Parcel in) {
                return new Quality(in);
            }

            @Override
            public Quality[] newArray(int size) {
                return new Quality[size];
            }
        };
    }

    @Keep
    public static class Authorities implements Parcelable {

        public Authority chat;

        public Authority like;

        public Authority report;

        public Authority deletion;

        /**
         * Each permission is a nested Parcelable read with Authority's class loader. The order
         * chat, like, report, deletion must match writeToParcel.
         */
        protected Authorities(Parcel in) {
            chat = in.readParcelable(Authority.class.getClassLoader());
            like = in.readParcelable(Authority.class.getClassLoader());
            report = in.readParcelable(Authority.class.getClassLoader());
            deletion = in.readParcelable(Authority.class.getClassLoader());
        }

        public static final Creator<Authorities> CREATOR = new Creator<Authorities>() {
            @Override
            public Authorities createFromParcel(Parcel in) {
                return new Authorities(in);
            }

            @Override
            public Authorities[] newArray(int size) {
                return new Authorities[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeParcelable accepts null, so a missing permission is read back as null rather
            // than failing.
            dest.writeParcelable(chat, flags);
            dest.writeParcelable(like, flags);
            dest.writeParcelable(report, flags);
            dest.writeParcelable(deletion, flags);
        }
    }

    @Keep
    public static class Authority implements Parcelable {
        public boolean able;

        public String errorMessage;

        /**
         * Reads able as a byte, where non-zero means true, then errorMessage, matching
         * writeToParcel.
         */
        protected Authority(Parcel in) {
            able = in.readByte() != 0;
            errorMessage = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (able ? 1 : 0));
            dest.writeString(errorMessage);
        }

        public static final Creator<Authority> CREATOR = new Creator<Authority>() {
            @Override
            public Authority createFromParcel(Parcel in) {
                return new Authority(in);
            }

            @Override
            public Authority[] newArray(int size) {
                return new Authority[size];
            }
        };
    }
}
