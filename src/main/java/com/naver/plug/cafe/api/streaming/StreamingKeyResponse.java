package com.naver.plug.cafe.api.streaming;

import android.support.annotation.Keep;

import com.naver.plug.core.api.Response;

/**
 * Answer of /streaming/key: the new streaming id and the ingest address (streamUrl) and key.
 */
@Keep
public class StreamingKeyResponse extends Response {
    public String streamingId;
    public String streamKey;
    public String streamUrl;
}
