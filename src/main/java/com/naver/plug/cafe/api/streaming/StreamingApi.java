/*
 * Builds and runs the plugin's streaming server requests through ApiRoute.COMMON, each static
 * method turning ids and options into a path plus a string parameter map and returning a typed
 * Request that callers execute. watchStreaming is the one method that executes its own requests:
 * it loads a live streaming, falls back to loading the same id as a video on one particular error
 * code, and reports the result through a Callback. The paging methods share the COUNT page size,
 * and the report methods pick their path from the report's type, returning
 * NullRequest.nullRequest() for any other type.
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

/**
 * Streaming Api
 */
public class StreamingApi {

    /**
     * Receives the outcome of watchStreaming; both methods do nothing by default, so callers
     * override only what they need.
     */
    public static class Callback {
        public void onStreamingLoaded(WatchingStreaming streamingInfo) {}
        public void onError(PlugError error) {}
    }

    /**
     * Runs the request for the given type and wraps the response in a WatchingStreaming before
     * handing it to the callback. A STREAMING failure with the fallback code re-enters this method
     * as VIDEO, and the VIDEO branch never recurses, so there is at most one retry. A null
     * streamingType throws at the switch.
     */
    public static void watchStreaming(Context context, WatchingStreaming.StreamingType streamingType, String streamingId, Callback listener) {
        switch (streamingType) {
            case STREAMING: {
                // The country code is fixed here, so a request made from this path always sends
                // countryCode=KR.
                Request<StreamingResponse> api = getStreaming(streamingId, "KR");

                api.execute(context, new RequestListener<StreamingResponse>() {
                    @Override
                    public void onSuccess(StreamingResponse result) {
                        handleResponse(result);
                    }

                    @Override
                    public void onFailure(PlugError error) {
                        // error 11017: load the same id as a video instead
                        if (error.errorCode == 11017) {
                            watchStreaming(context, WatchingStreaming.StreamingType.VIDEO, streamingId, listener);
                        } else {
                            listener.onError(error);
                        }
                    }

                    public void handleResponse(StreamingResponse result) {
                        // The live result keeps the requested id alongside the response, unlike
                        // the video branch, which builds WatchingStreaming from the response
                        // alone.
                        listener.onStreamingLoaded(new WatchingStreaming(streamingId, result));
                    }
                });
                break;
            }
            case VIDEO: {
                Request<StreamingVideoResponse> api = getStreamingVideo(streamingId);
                api.execute(context, new RequestListener<StreamingVideoResponse>() {
                    @Override
                    public void onSuccess(StreamingVideoResponse result) {
                        handleResponse(result);
                    }

                    @Override
                    public void onFailure(PlugError error) {
                        listener.onError(error);
                    }

                    public void handleResponse(StreamingVideoResponse result) {
                        listener.onStreamingLoaded(new WatchingStreaming(result));
                    }
                });
                break;
            }
        }

    }

    /**
     * Sends lastSeeingList unchanged as the single data parameter on the streaming's polling path.
     */
    public static Request<StreamingPollingResponse> pollStreaming(String streamingId, String lastSeeingList) {
        Map<String, String> params = new HashMap<>();
        params.put("data", lastSeeingList);
        return ApiRoute.COMMON.deleteRequest("/streamings/" + streamingId + "/polling", params, StreamingPollingResponse.class);
    }

    /**
     * countryCode is added only when non-empty, so null or "" yields a request with no parameters.
     */
    private static Request<StreamingResponse> getStreaming(String streamingId, String countryCode) {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(countryCode))
            params.put("countryCode", countryCode);
        return ApiRoute.COMMON.postRequest("/streamings/" + streamingId, params, StreamingResponse.class);
    }

    public static Request<StreamingKeyResponse> getStreamingKey() {
        return ApiRoute.COMMON.post("/streaming/key", StreamingKeyResponse.class);
    }

    /**
     * With no memberId the general home path is used and recommendCategoryId is sent as sortBy;
     * with a memberId the member's home path is used and recommendCategoryId is ignored. Example:
     * memberId "" and 3 gives /streaming/home with sortBy=3.
     */
    public static Request<StreamingHomeResponse> getStreamingHome(String memberId, int recommendCategoryId) {
        String api;
        Map<String, String> params = new HashMap<>();
        if (TextUtils.isEmpty(memberId)) {
            api = "/streaming/home";
            params.put("sortBy", String.valueOf(recommendCategoryId));
        } else {
            api = "/members/" + memberId + "/streaming/home";
        }
        return ApiRoute.COMMON.postRequest(api, params, StreamingHomeResponse.class);
    }

    public static Request<Responses.StreamControlResponse> deleteStreamingVideo(String videoId) {
        return ApiRoute.COMMON.delete("/streamingVideos/" + videoId, Responses.StreamControlResponse.class);
    }

    public static Request<Responses.StreamControlResponse> updateStreamingTitle(String streamingId, String newTitle) {
        Map<String, String> params = new HashMap<>();
        params.put("title", newTitle);
        return ApiRoute.COMMON.putRequest("/streamings/" + streamingId, params, Responses.StreamControlResponse.class);
    }

    public static Request<Responses.StreamControlResponse> endStreaming(String streamingId) {
        return ApiRoute.COMMON.put("/streamings/" + streamingId + "/end", Responses.StreamControlResponse.class);
    }

    public static Request<Responses.StreamControlResponse> agreeToStreaming() {
        return ApiRoute.COMMON.post("/streaming/agree", Responses.StreamControlResponse.class);
    }

    public static Request<AuthorizeResponse> authorize() {
        return ApiRoute.COMMON.post("/streaming/authorize", AuthorizeResponse.class);
    }

    /**
     * Response body of uploadVideo, adding the like and view counts to the base Response fields.
     */
    public static class StreamResult extends Response {
        public int likeCount;
        public int viewCount;
    }

    public static Request<StreamResult> uploadVideo(String streamingId, boolean isPublish, String title) {
        Map<String, String> params = new HashMap<>();
        // The boolean is sent as the text "true" or "false".
        params.put("isPublish", String.valueOf(isPublish));
        params.put("title", title);
        return ApiRoute.COMMON.putRequest("/streamings/" + streamingId + "/upload", params, StreamResult.class);
    }

    /**
     * Page size shared by getStreamings and getStreamingVideos.
     */
    private static final int COUNT = 20;

    /**
     * Lists streamings in pages of COUNT, for everyone when memberId is null or empty, else for
     * that member. A null lastStreamingId requests the first page; any other value, even an empty
     * string, is sent as the paging cursor.
     */
    public static Request<StreamingsResponse> getStreamings(String memberId, String lastStreamingId) {
        String api = TextUtils.isEmpty(memberId) ? "/streamings" : "/members/" + memberId + "/streamings";
        Map<String, String> params = new HashMap<>();
        params.put("count", String.valueOf(COUNT));
        if (lastStreamingId != null) {
            params.put("lastStreamingId", lastStreamingId);
        }
        return ApiRoute.COMMON.postRequest(api, params, StreamingsResponse.class);
    }

    /**
     * Same paging as getStreamings, but for videos, and sort is sent as sortBy only for the
     * general list, never for a member's list.
     */
    public static Request<StreamingVideosResponse> getStreamingVideos(String memberId, String lastVideoId, int sort) {
        String api;
        Map<String, String> params = new HashMap<>();
        if (TextUtils.isEmpty(memberId)) {
            api = "/streamingVideos";
            params.put("sortBy", String.valueOf(sort));
        } else {
            api = "/members/" + memberId + "/streamingVideos";
        }
        params.put("count", String.valueOf(COUNT));
        if (lastVideoId != null) {
            params.put("lastVideoId", lastVideoId);
        }
        return ApiRoute.COMMON.postRequest(api, params, StreamingVideosResponse.class);
    }

    public static Request<StreamingVideoResponse> getStreamingVideo(String streamingId) {
        return ApiRoute.COMMON.get("/streamingVideos/" + streamingId, StreamingVideoResponse.class);
    }

    /**
     * The chat branch reads report.message, so a CHATTING report needs a non-null message; any
     * other type gets NullRequest.nullRequest() instead of a server call.
     */
    public static Request<StreamingReportTypesResponse> getReportTypes(StreamingReportFragment.Report report) {
        Request<StreamingReportTypesResponse> request;
        switch (report.type) {
            case STREAMING: {
                request = ApiRoute.COMMON.get("/streaming/reportTypes", StreamingReportTypesResponse.class);
                break;
            }
            case CHATTING: {
                HashMap<String, String> params = new HashMap<>();
                params.put("streamingMessageId", report.message.streamingMessageId);
                request = ApiRoute.COMMON.postRequest("/streaming/message/reportTypes", params, StreamingReportTypesResponse.class);
                break;
            }
            default: {
                request = NullRequest.nullRequest();
            }
        }
        return request;
    }

    public static Request<Responses.StreamControlResponse> reportStreaming(StreamingReportFragment.Report report, String reportType, String reportReason) {
        Map<String, String> params = new HashMap<>();
        params.put("reportType", reportType);
        // A null or empty reason is left out rather than sent blank.
        if (!TextUtils.isEmpty(reportReason)) {
            params.put("reportReason", reportReason);
        }

        Request<Responses.StreamControlResponse> request;
        switch (report.type) {
            case STREAMING: {
                request = ApiRoute.COMMON.deleteRequest("/streamings/" + report.target + "/report", params, Responses.StreamControlResponse.class);
                break;
            }
            case CHATTING: {
                // The chat report adds the message id to the shared type and reason parameters,
                // and both paths use report.target as the streaming id.
                params.put("streamingMessageId", report.message.streamingMessageId);
                request = ApiRoute.COMMON.deleteRequest("/streamings/" + report.target + "/message/report", params, Responses.StreamControlResponse.class);
                break;
            }
            default: {
                request = NullRequest.nullRequest();
            }
        }

        return request;
    }

    /**
     * Sends the streamer's title, streamingId and streamKey exactly as they are in settings; a
     * null field goes into the map as a null value.
     */
    public static Request<StreamingCreateResponse> createStreaming(StreamerSettings settings) {
        Map<String, String> params = new HashMap<>();
        params.put("title", settings.title);
        params.put("streamingId", settings.streamingId);
        params.put("streamKey", settings.streamKey);
        return ApiRoute.COMMON.deleteRequest("/streamings", params, StreamingCreateResponse.class);
    }

}
