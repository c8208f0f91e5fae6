/*
 * Reply model for one page of recorded videos. The list starts empty, so it reads as no items when
 * nothing replaces it, while metadata stays null in that case.
 */
package com.naver.plug.cafe.api.streaming;

import android.support.annotation.Keep;

import com.naver.plug.core.api.Response;

import java.util.Collections;
import java.util.List;

/**
 * One page of recorded streaming videos.
 */
@Keep
public class StreamingVideosResponse extends Response {
    public Metadata metadata;
    /**
     * The empty default lets StreamingHomeResponse.isEmpty call isEmpty here without a null check
     * on the list.
     */
    public List<StreamingVideo> streamingVideos = Collections.emptyList();

    @Keep
    public static class Metadata {
        public boolean last;
        public String lastVideoId;
        public int totalCount;
    }

    @Keep
    public static class StreamingVideo {
        public String streamingId;
        public String title;
        public String nickName;
        public String thumbnailImage;
        /** seconds */
        public int playTime;
        public boolean encoded;
        public int viewCount;
        public int videoLikeCount;
        public String createDateTime;
    }
}
