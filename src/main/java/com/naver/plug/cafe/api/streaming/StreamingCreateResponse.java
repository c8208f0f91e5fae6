package com.naver.plug.cafe.api.streaming;

import android.support.annotation.Keep;

import com.naver.plug.core.api.Response;

/**
 * Answer of /streamings (create): the live id, the share link and the streamer's nickname.
 */
@Keep
public class StreamingCreateResponse extends Response {
    public String liveId;
    public String linkUrl;
    public String nickName;
}
