/*
 * Reply model for one page of live streamings, with the same layout as StreamingVideosResponse:
 * items in streamings, paging state in metadata.
 */
package com.naver.plug.cafe.api.streaming;

import android.support.annotation.Keep;

import com.naver.plug.core.api.Response;

import java.util.Collections;
import java.util.List;

/**
 * One page of live streamings.
 */
@Keep
public class StreamingsResponse extends Response {
    public Metadata metadata;
    /**
     * The empty default lets StreamingHomeResponse.isEmpty call isEmpty here when nothing replaces
     * the list.
     */
    public List<Streaming> streamings = Collections.emptyList();

    @Keep
    public static class Metadata {
        public boolean last;
        public String lastStreamingId;
        public int totalCount;
    }

    @Keep
    public static class Streaming {
        public String streamingId;
        public String liveId;
        public String title;
        public String nickName;
        public String thumbnailImage;
        public int viewCount;
        public int likeCount;
    }
}
