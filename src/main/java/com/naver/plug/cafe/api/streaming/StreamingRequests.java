/*
 * Builds requests for the streaming feature: broadcaster setup and control, viewer lookups and
 * lists, and reporting. Each method only builds a Request on the common API route, except
 * watchStreaming, which executes requests itself and reports through a StreamingWatchListener.
 * Paged lists send a fixed count of 20 and a cursor id taken from the previous page. List and home
 * lookups switch to a member-scoped path when a memberKey is given.
 */
package com.naver.plug.cafe.api.streaming;

import android.content.Context;
import android.text.TextUtils;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.analytics.ApiRoute;
import com.naver.plug.cafe.ui.streaming.StreamingReportFragment;
import com.naver.plug.cafe.ui.streaming.streamer.StreamerSettings;
import com.naver.plug.cafe.ui.streaming.viewer.WatchingStreaming;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.NullRequest;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

import java.util.HashMap;
import java.util.Map;

public class StreamingRequests {

    public static Request<AuthorizeResponse> authorize() {
        return ApiRoute.COMMON.get("/streaming/authorize", AuthorizeResponse.class);
    }

    public static Request<Responses.EmptyResponse> agree() {
        return ApiRoute.COMMON.get("/streaming/agree", Responses.EmptyResponse.class);
    }

    public static Request<StreamingKeyResponse> getKey() {
        return ApiRoute.COMMON.get("/streaming/key", StreamingKeyResponse.class);
    }

    /**
     * Reads the title, streaming id and stream key from the settings, so these should be filled
     * before the call; a null field is put into the map as null.
     */
    public static Request<StreamingCreateResponse> createStreaming(StreamerSettings streamerSettings) {
        Map<String, String> params = new HashMap<>();
        params.put("title", streamerSettings.title);
        params.put("streamingId", streamerSettings.streamingId);
        params.put("streamKey", streamerSettings.streamKey);

        return ApiRoute.COMMON.postRequest("/streamings", params, StreamingCreateResponse.class);
    }

    /**
     * Executes the lookup itself with the given context. STREAMING asks for live info with country
     * code "KR". If that fails with error code 11017, it calls itself again as VIDEO for the same
     * liveId. VIDEO has no fallback, so at most two requests run, and any other error goes
     * straight to onWatchError.
     */
    public static void watchStreaming(final Context context, final WatchingStreaming.StreamingType watchingType, final String liveId, final StreamingWatchListener listener) {
        switch (watchingType) {
            case STREAMING:
                getStreamingInfo(liveId, "KR").execute(context, new RequestListener<StreamingResponse>() {
                    @Override
                    public void onSuccess(StreamingResponse response) {
                        onStreamingLoaded(response);
                    }

                    // A live result is wrapped together with its liveId, while the VIDEO path
                    // builds WatchingStreaming from the response alone.
                    public void onStreamingLoaded(StreamingResponse response) {
                        listener.onWatchLoaded(new WatchingStreaming(liveId, response));
                    }

                    @Override
                    public void onFailure(PlugError error) {
                        if (error.errorCode == 11017) {
                            watchStreaming(context, WatchingStreaming.StreamingType.VIDEO, liveId, listener);
                        } else {
                            listener.onWatchError(error);
                        }
                    }
                });
                break;
            case VIDEO:
                getStreamingVideo(liveId).execute(context, new RequestListener<StreamingVideoResponse>() {
                    @Override
                    public void onSuccess(StreamingVideoResponse response) {
                        onStreamingVideoLoaded(response);
                    }

                    public void onStreamingVideoLoaded(StreamingVideoResponse response) {
                        listener.onWatchLoaded(new WatchingStreaming(response));
                    }

                    @Override
                    public void onFailure(PlugError error) {
                        listener.onWatchError(error);
                    }
                });
                break;
        }
    }

    /**
     * A null or empty country code sends the request with no query parameters.
     */
    private static Request<StreamingResponse> getStreamingInfo(String liveId, String countryCode) {
        Map<String, String> countryCodeMap = new HashMap<>();
        if (!TextUtils.isEmpty(countryCode)) {
            countryCodeMap.put("countryCode", countryCode);
        }

        return ApiRoute.COMMON.getRequest("/streamings/" + liveId, countryCodeMap, StreamingResponse.class);
    }

    public static Request<StreamingVideoResponse> getStreamingVideo(String liveId) {
        return ApiRoute.COMMON.get("/streamingVideos/" + liveId, StreamingVideoResponse.class);
    }

    public static Request<Responses.EmptyResponse> postVideo(String liveId) {
        return ApiRoute.COMMON.post("/streamingVideos/" + liveId, Responses.EmptyResponse.class);
    }

    /**
     * The path is built from a streamingId, as in uploadStreaming and pollStreaming, while title
     * updates and video lookups take a liveId.
     */
    public static Request<Responses.EmptyResponse> endStreaming(String streamingId) {
        return ApiRoute.COMMON.put("/streamings/" + streamingId + "/end", Responses.EmptyResponse.class);
    }

    public static Request<Responses.EmptyResponse> updateStreamingTitle(String liveId, String title) {
        Map<String, String> params = new HashMap<>();
        params.put("title", title);
        return ApiRoute.COMMON.putRequest("/streamings/" + liveId, params, Responses.EmptyResponse.class);
    }

    /**
     * isPublish is sent as the string "true" or "false"; the reply carries like and view counts.
     */
    public static Request<StreamingStatsResponse> uploadStreaming(String streamingId, boolean isPublish, String title) {
        Map<String, String> params = new HashMap<>();
        params.put("isPublish", String.valueOf(isPublish));
        params.put("title", title);

        return ApiRoute.COMMON.putRequest("/streamings/" + streamingId + "/upload", params, StreamingStatsResponse.class);
    }

    /**
     * Without a memberKey this goes to the general home and sends sortBy; with one it uses the
     * member's home and sortBy is not sent.
     */
    public static Request<StreamingHomeResponse> getStreamingHome(String memberKey, int sortBy) {
        String url;
        Map<String, String> params = new HashMap<>();

        if (TextUtils.isEmpty(memberKey)) {
            url = "/streaming/home";
            params.put("sortBy", String.valueOf(sortBy));
        } else {
            url = "/members/" + memberKey + "/streaming/home";
        }
        return ApiRoute.COMMON.getRequest(url, params, StreamingHomeResponse.class);
    }

    /**
     * lastStreamingId is left out only for null, so an empty string is still sent as a cursor.
     */
    public static Request<StreamingsResponse> getStreamings(String memberKey, String lastId) {
        String url;

        if (TextUtils.isEmpty(memberKey)) {
            url = "/streamings";
        } else {
            url = "/members/" + memberKey + "/streamings";
        }

        Map<String, String> streamingsParam = new HashMap<>();
        streamingsParam.put("count", String.valueOf(20));
        if (lastId != null) {
            streamingsParam.put("lastStreamingId", lastId);
        }

        return ApiRoute.COMMON.getRequest(url, streamingsParam, StreamingsResponse.class);
    }

    /**
     * Picks the path as getStreamingHome does, sending sortBy only on the general path, and pages
     * like getStreamings with lastVideoId as the cursor.
     */
    public static Request<StreamingVideosResponse> getStreamingVideos(String memberKey, String lastId, int sortBy) {
        String url;
        Map<String, String> params = new HashMap<>();

        if (TextUtils.isEmpty(memberKey)) {
            url = "/streamingVideos";
            params.put("sortBy", String.valueOf(sortBy));
        } else {
            url = "/members/" + memberKey + "/streamingVideos";
        }

        params.put("count", String.valueOf(20));
        if (lastId != null) {
            params.put("lastVideoId", lastId);
        }

        return ApiRoute.COMMON.getRequest(url, params, StreamingVideosResponse.class);
    }

    /**
     * The publishedId is sent under the parameter name "data".
     */
    public static Request<StreamingPollingResponse> pollStreaming(String streamingId, String publishedId) {
        Map<String, String> params = new HashMap<>();
        params.put("data", publishedId);

        return ApiRoute.COMMON.postRequest("/streamings/" + streamingId + "/polling", params, StreamingPollingResponse.class);
    }

    /**
     * The endpoint depends on report.type. CHATTING needs report.message to be non-null.
     * Any other type gets a NullRequest.
     */
    public static Request<StreamingReportTypesResponse> getReportTypes(StreamingReportFragment.Report report) {
        Request request;

        switch (report.type) {
            case STREAMING:
                request = ApiRoute.COMMON.get("/streaming/reportTypes", StreamingReportTypesResponse.class);
                break;

            case CHATTING:
                Map<String, String> reportTypeParam = new HashMap<>();
                reportTypeParam.put("streamingMessageId", report.message.streamingMessageId);

                request = ApiRoute.COMMON.getRequest("/streaming/message/reportTypes", reportTypeParam, StreamingReportTypesResponse.class);
                break;

            default:
                request = NullRequest.nullRequest();
                break;
        }
        return request;
    }

    /**
     * reportReason is left out when text is empty. CHATTING also sends streamingMessageId and
     * needs message. Other types return a NullRequest, and params go unused.
     */
    public static Request<Responses.EmptyResponse> reportStreaming(StreamingReportFragment.Report report, String reportTypeId, String text) {
        Map<String, String> params = new HashMap<>();
        params.put("reportType", reportTypeId);
        if (!TextUtils.isEmpty(text)) {
            params.put("reportReason", text);
        }

        Request request;

        switch (report.type) {
            case STREAMING:
                // report.target goes into the path for both types, while the reported chat message
                // is named by streamingMessageId in the params.
                request = ApiRoute.COMMON.postRequest("/streamings/" + report.target + "/report", params, Responses.EmptyResponse.class);
                break;
            case CHATTING:
                params.put("streamingMessageId", report.message.streamingMessageId);
                request = ApiRoute.COMMON.postRequest("/streamings/" + report.target + "/message/report", params, Responses.EmptyResponse.class);
                break;
            default:
                request = NullRequest.nullRequest();
                break;
        }
        return request;
    }

    /**
     * Reply body of uploadStreaming.
     */
    public static class StreamingStatsResponse extends Response {
        public int likeCount;
        public int viewCount;
    }

    /**
     * A plain class with empty callbacks rather than an interface, so callers override only what
     * they need, and a callback left unoverridden does nothing.
     */
    public static class StreamingWatchListener {
        public void onWatchLoaded(WatchingStreaming watchingStreaming){}
        public void onWatchError(PlugError error){}
    }
}
