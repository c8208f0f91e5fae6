package com.naver.plug.cafe.api.streaming;

import android.support.annotation.Keep;

import com.naver.plug.core.api.Response;

/**
 * Answer of /streamings/{id}/polling. Each part is present only when the request asked for it.
 */
@Keep
public class StreamingPollingResponse extends Response {
    public StreamingStat streamingStatus;
    public Count count;
    public String title;

    @Keep
    public static class StreamingStat {
        public int status = StreamingStatus.UNKNOWN.code;
        public String message;

        public StreamingStatus status() {
            return StreamingStatus.from(status);
        }
    }

    @Keep
    public static class Count {
        /** current viewers */
        public int cv;
    }
}
