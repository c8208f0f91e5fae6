/*
 * Builds requests for a live streaming's chat: deleting one message, and fetching messages twenty
 * at a time. Paging goes by timestamp, and the reply's metaData carries a lastTimeStamp for the
 * next call and a last flag.
 */
package com.naver.plug.cafe.api.streaming;

import android.text.TextUtils;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.analytics.ApiRoute;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.model.ResponseMetadata;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StreamingMessageApi {

    private static final int CHATTING_MESSAGE_COUNT = 20;

    public static Request<Responses.EmptyResponse> deleteMessage(String liveId, String messageId) {
        return ApiRoute.COMMON.post(
                "/streamings/" + liveId + "/messages/" + messageId, Responses.EmptyResponse.class);
    }

    public static Request<ChattingMessagesResponse> getMessages(String liveId, String timeStamp) {
        Map<String, String> params = new HashMap<>();
        params.put("count", String.valueOf(CHATTING_MESSAGE_COUNT));

        // A null or empty timestamp leaves the parameter out, so the first call can pass null.
        if (!TextUtils.isEmpty(timeStamp)) {
            params.put("lastTimeStamp", timeStamp);
        }

        return ApiRoute.COMMON.getRequest("/streamings/" + liveId + "/messages",
                params, ChattingMessagesResponse.class);
    }

    public static class ChattingMessagesResponse extends Response {
        public MessagesMetaData metaData;
        /**
         * Starts as an empty list rather than null.
         */
        public List<ChattingMessage> messages = Collections.emptyList();

        public static class MessagesMetaData extends ResponseMetadata {
            public String lastTimeStamp;
            public boolean last;
        }
    }
}
