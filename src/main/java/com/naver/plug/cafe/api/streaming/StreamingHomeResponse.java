/*
 * Reply model for the streaming home, decoded into three nested parts that may each be absent;
 * isEmpty combines the live and video parts to decide whether there is anything to list.
 */
package com.naver.plug.cafe.api.streaming;

import android.support.annotation.Keep;

import com.naver.plug.core.api.Response;

import java.util.Collections;
import java.util.List;

/**
 * Streaming home: the first page of live streamings and of videos, and the popular streamers.
 */
@Keep
public class StreamingHomeResponse extends Response {
    public StreamingsResponse live;
    public StreamingVideosResponse vod;
    public StreamingMembers popularStreamer;

    public boolean isEmpty() {
        // Streamers are not counted: with no live streamings and no videos the home is empty even
        // if popularStreamer has entries.
        return (live == null || live.streamings.isEmpty()) && (vod == null || vod.streamingVideos.isEmpty());
    }

    @Keep
    public static class StreamingMembers {
        public List<Streamer> streamers = Collections.emptyList();
    }

    @Keep
    public static class Streamer {
        public String streamerId;
        public String nickName;
        public String profileImageUrl;
    }
}
