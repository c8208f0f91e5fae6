/*
 * Holds two constant device-model lists and two nested value types. VideoKey carries a source key,
 * a version and a tag array through an Android Parcel, and its identity rests on the version
 * alone. VideoRequestInfo holds a name, url and enabled flag, with an optional title set after
 * construction.
 */
package com.naver.plug.moot.api.request.video;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoLoader {

    /**
     * Device model strings kept as a fixed list.
     */
    private static final String[] excludedModels = {
            "Xiaomi 2013022",
    };

    /**
     * An empty model list.
     */
    private static final String[] noModels = {};

    /**
     * Parcelable key whose fields are written and read in one fixed order: the source key, the
     * version, then the tag count followed by the tags.
     */
    public static class VideoKey implements Parcelable {
        private String sourceKey;
        private int version;
        private String[] tags;

        public static final Parcelable.Creator<VideoKey> CREATOR = new Parcelable.Creator<VideoKey>() {
            public VideoKey createFromParcel(Parcel parcel) {
                return new VideoKey(parcel);
            }

            public VideoKey[] newArray(int size) {
                return new VideoKey[size];
            }
        };

        /**
         * Reads in exactly the order writeToParcel writes. The count must come first because
         * readStringArray fills an array of the same size. For example, a count of 2 builds a
         * two-slot array before the tags are read into it.
         */
        protected VideoKey(Parcel parcel) {
            sourceKey = parcel.readString();
            version = parcel.readInt();
            tags = new String[parcel.readInt()];
            parcel.readStringArray(tags);
        }

        public int getVersion() {
            return version;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public boolean equals(Object other) {
            // Equality uses the version only, so two keys with version 3 are equal even when their
            // source keys and tags differ.
            return other instanceof VideoKey && this.version == ((VideoKey) other).getVersion();
        }

        @Override
        public int hashCode() {
            // Returning the version keeps hashCode consistent with equals, since equal keys always
            // share a version.
            return version;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(sourceKey);
            parcel.writeInt(version);
            // The length goes ahead of the array so the parcel constructor can size its array
            // before reading it.
            parcel.writeInt(this.tags.length);
            parcel.writeStringArray(this.tags);
        }
    }

    public static class VideoRequestInfo {
        String name;
        String url;
        String title;

        /**
         * Defaults to false, but the only constructor always overwrites it.
         */
        boolean enabled = false;

        public VideoRequestInfo(String name, String url, boolean enabled) {
            this.name = name;
            this.url = url;
            this.enabled = enabled;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
