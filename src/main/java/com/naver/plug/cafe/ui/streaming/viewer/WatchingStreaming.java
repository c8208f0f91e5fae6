/*
 * A Parcelable snapshot of one live stream or recorded video, built from either API response. The
 * constructor chosen fixes the type. Only qualities with a usable URL are kept. getQuality returns
 * the user's choice, or else the default-flagged quality, or else the first one. writeToParcel and
 * the Parcel constructor go through the same fields in the same order.
 */
package com.naver.plug.cafe.ui.streaming.viewer;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.naver.plug.cafe.api.streaming.StreamingResponse;
import com.naver.plug.cafe.api.streaming.StreamingResponse.Authorities;
import com.naver.plug.cafe.api.streaming.StreamingResponse.Quality;
import com.naver.plug.cafe.api.streaming.StreamingVideoResponse;
import com.naver.plug.cafe.ui.streaming.StreamingReportFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WatchingStreaming implements Parcelable {
  public enum StreamingType {
    STREAMING,
    VIDEO,
  }

  /**
   * Set only by which constructor runs: VIDEO from a video response, STREAMING from a stream
   * response, and unchanged through a parcel.
   */
  public final StreamingType type;
  public final String streamingId;
  public final String streamerId;
  public final boolean own;
  public final String nickName;
  public final String profileImageUrl;
  public final String linkUrl;
  public final Authorities authority;
  public final int likeCount;
  public final String liveId;
  public final boolean encoded;
  public final int playTime;       // in milli-seconds
  public final String createDateTime;
  public final int viewCount;
  public final List<Quality> qualities;
  /**
   * The only public field that is not final, so callers may change the title after loading.
   */
  public String title;

  /**
   * Null until setSelectedQuality is called. It is kept across parceling.
   */
  private Quality selectedQuality;

  public WatchingStreaming(final StreamingVideoResponse videoResponse) {
    type = StreamingType.VIDEO;
    streamingId = videoResponse.streamingId;
    streamerId = videoResponse.streamerId;
    own = videoResponse.own;
    title = videoResponse.title;
    nickName = videoResponse.nickName;
    profileImageUrl = videoResponse.streamerProfileImageUrl;
    // The source list must be non-null, because the filter loops over it directly.
    qualities = filterPlayableQualities(videoResponse.qualities);
    linkUrl = videoResponse.linkUrl;
    authority = videoResponse.authority;
    viewCount = videoResponse.viewCount;
    likeCount = videoResponse.likeCount;
    createDateTime = videoResponse.createDateTime;
    // Recorded videos carry no live id, and live streams carry no play time.
    liveId = null;
    // Converts seconds to milliseconds: a play time of 95 becomes 95000.
    playTime = (int) (videoResponse.playTime * TimeUnit.SECONDS.toMillis(1));
    encoded = videoResponse.encoded;
  }

  /**
   * The id comes from the caller, not the response, and is stored as given.
   */
  public WatchingStreaming(final String streamingId, final StreamingResponse streamingResponse) {
    type = StreamingType.STREAMING;
    this.streamingId = streamingId;
    streamerId = streamingResponse.streamerId;
    own = streamingResponse.own;
    title = streamingResponse.title;
    nickName = streamingResponse.nickName;
    profileImageUrl = streamingResponse.streamerProfileImageUrl;
    qualities = filterPlayableQualities(streamingResponse.qualities);
    linkUrl = streamingResponse.linkUrl;
    authority = streamingResponse.authority;
    viewCount = streamingResponse.viewCount;
    likeCount = streamingResponse.likeCount;
    createDateTime = streamingResponse.createDateTime;
    liveId = streamingResponse.liveId;
    // -1 marks that a live stream has no fixed length.
    playTime = -1;
    encoded = false;
  }

  /**
   * Keeps list order and drops each quality whose URL is null, empty, or the literal text "null".
   * Three entries with URLs "a", "" and "null" leave one.
   */
  private List<Quality> filterPlayableQualities(final List<Quality> qualities) {
    final List<Quality> playableQualities = new ArrayList<>();
    for (final Quality quality : qualities) {
      if (!TextUtils.isEmpty(quality.url) && !TextUtils.equals(quality.url, "null"))
        playableQualities.add(quality);
    }
    return playableQualities;
  }

  private Quality getDefaultQuality() {
    // Gives null on an empty list. The null check also covers a list read back as null from a
    // parcel.
    if (qualities == null || qualities.isEmpty()) return null;

    for (final Quality quality : qualities) {
      // Returns the first entry with defaultVideo set. If no entry has it, the first entry in the
      // list is used.
      if (quality.defaultVideo) return quality;
    }

    return qualities.get(0);
  }

  public void setSelectedQuality(final Quality quality) {
    selectedQuality = quality;
  }

  public boolean isStreaming() {
    return type == StreamingType.STREAMING;
  }

  public boolean isVideo() {
    return type == StreamingType.VIDEO;
  }

  Quality getQuality() {
    return selectedQuality != null ? selectedQuality : getDefaultQuality();
  }

  StreamingReportFragment.Report getReport() {
    return StreamingReportFragment.Report.createStreamingReport(streamingId);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    // The read order in the Parcel constructor must match this order field for field. A change on
    // one side alone shifts every later value.
    dest.writeSerializable(this.type);
    dest.writeString(this.streamingId);
    dest.writeString(this.streamerId);
    // Booleans are written as bytes 1 and 0 and read back with != 0.
    dest.writeByte(own ? (byte) 1 : (byte) 0);
    dest.writeString(this.title);
    dest.writeString(this.nickName);
    dest.writeString(this.profileImageUrl);
    dest.writeTypedList(this.qualities);
    dest.writeString(this.linkUrl);
    dest.writeParcelable(this.authority, flags);
    dest.writeInt(this.viewCount);
    dest.writeInt(this.likeCount);
    dest.writeString(this.createDateTime);
    dest.writeString(this.liveId);
    dest.writeInt(this.playTime);
    dest.writeByte(encoded ? (byte) 1 : (byte) 0);
    // May be null, and writeParcelable stores a null marker for it, which readParcelable turns
    // back into null.
    dest.writeParcelable(this.selectedQuality, flags);
  }

  protected WatchingStreaming(final Parcel in) {
    this.type = (StreamingType) in.readSerializable();
    this.streamingId = in.readString();
    this.streamerId = in.readString();
    own = in.readByte() != 0;
    this.title = in.readString();
    this.nickName = in.readString();
    this.profileImageUrl = in.readString();
    // Rebuilds the list with the Quality creator. The list written by writeTypedList comes back as
    // a new list.
    this.qualities = in.createTypedArrayList(Quality.CREATOR);
    this.linkUrl = in.readString();
    // Passes the Authorities class loader so the nested Parcelable's class can be resolved.
    this.authority = in.readParcelable(StreamingResponse.Authorities.class.getClassLoader());
    this.viewCount = in.readInt();
    this.likeCount = in.readInt();
    this.createDateTime = in.readString();
    this.liveId = in.readString();
    this.playTime = in.readInt();
    encoded = in.readByte() != 0;
    this.selectedQuality = in.readParcelable(Quality.class.getClassLoader());
  }

  public static final Creator<WatchingStreaming> CREATOR =
      new Creator<WatchingStreaming>() {
        @Override
        public WatchingStreaming createFromParcel(final Parcel source) {
          return new WatchingStreaming(source);
        }

        @Override
        public WatchingStreaming[] newArray(final int size) {
          return new WatchingStreaming[size];
        }
      };
}
