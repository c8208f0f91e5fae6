package com.naver.plug.cafe.api.streaming;

import android.support.annotation.Keep;

/**
 * A recorded video: the streaming fields plus its streaming id, play time (seconds) and whether
 * encoding has finished.
 */
@Keep
public class StreamingVideoResponse extends StreamingResponse {
    public String streamingId;
    public int playTime;
    public boolean encoded;
}
