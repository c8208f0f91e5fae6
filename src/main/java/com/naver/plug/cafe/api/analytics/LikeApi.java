/*
 * Runs two like flows against a like service, and both read the current status before changing it,
 * because the change needs the status reply's guestToken and timestamp. The static methods work on
 * live-stream content with id categoryId_streamingId over the LOCAL_LIKE route. toggleLike chains
 * the status request with a second POST whose _method is chosen from that status. ArticleLike does
 * the same for articles with id serviceKey_channelId_articleId over the LIKE route, adding the
 * consumer key and an optional access token. It reports its results by posting LikeState events.
 */
package com.naver.plug.cafe.api.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.api.ConnectionModels;
import com.naver.plug.cafe.util.event.Event;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.login.MootLoginManager;

import java.util.HashMap;
import java.util.Map;

public class LikeApi {

    /**
     * Example: categoryId 12 and streamingId "abc" give contentsId "12_abc". The status is also
     * fetched with a POST.
     */
    public static Request<ConnectionModels.LikeStatusResponse> getLikeStatus(String streamingId) {
        int categoryId = GlinkSdk.getConfig().liveConfig.categoryId;
        String contentsId = categoryId + "_" + streamingId;
        String url = "/like_v2_oauth2_to_cookie/v1/services/CAFE_LIVE/contents/" + contentsId;

        Map<String,String> params = new HashMap<>();
        params.put("pool", "common");
        params.put("reactionType", "like");
        params.put("categoryId", String.valueOf(categoryId));

        return ApiRoute.LOCAL_LIKE.postRequest(url, params, ConnectionModels.LikeStatusResponse.class);
    }

    /**
     * Two chained requests. The toggle is built only in the status request's onSuccess, so the
     * caller's listener sees only the result of the second request.
     */
    public static void toggleLike(final Context context, final String streamingId, final RequestListener<ConnectionModels.LikeActionResponse> listener) {
        RequestListener<ConnectionModels.LikeStatusResponse> statusListener = new RequestListener<ConnectionModels.LikeStatusResponse>() {
            @Override
            public void onSuccess(ConnectionModels.LikeStatusResponse response) {
                Request<ConnectionModels.LikeActionResponse> toggleRequest = buildToggleRequest(streamingId, response);
                toggleRequest.execute(context, listener);
            }
        };
        getLikeStatus(streamingId).execute(context, statusListener);
    }

    private static Request<ConnectionModels.LikeActionResponse> buildToggleRequest(String streamingId, ConnectionModels.LikeStatusResponse statusResponse) {
        int categoryId = GlinkSdk.getConfig().liveConfig.categoryId;
        String contentsId = categoryId + "_" + streamingId;
        String url = "/like_v2_oauth2_to_cookie/v1/services/CAFE_LIVE/contents/" + contentsId;

        Map<String,String> params = new HashMap<>();
        params.put("pool", "common");
        params.put("reactionType", "like");
        params.put("categoryId", String.valueOf(categoryId));

        // With a null status only the base params are sent and no _method is set.
        if (statusResponse != null) {
            params.put("isPostTimeline", "false");
            params.put("guestToken", statusResponse.guestToken);
            params.put("timestamp", statusResponse.timestamp);
            params.put("suppress_response_codes", "true");
            // The real verb goes in _method: DELETE when already reacted, POST otherwise, so each
            // toggle flips the current state.
            params.put("_method", statusResponse.isReacted() ? "DELETE" : "POST");
        }
        return ApiRoute.LOCAL_LIKE.postRequest(url, params, ConnectionModels.LikeActionResponse.class);
    }

    /**
     * The fields are final and set from either reply type, then sent to subscribers through
     * post().
     */
    public static class LikeState extends Event {
        public final int articleId;
        public final int count;
        public final boolean isReacted;

        LikeState(ConnectionModels.LikeStatusResponse response) {
            articleId = parseArticleId(response.contentsId);
            count = response.getCount();
            isReacted = response.isReacted();
        }

        LikeState(ConnectionModels.LikeActionResponse response) {
            articleId = parseArticleId(response.contentsId);
            count = response.count;
            isReacted = response.isReacted;
        }

        /**
         * Example: "glink_5_42" splits into three parts and gives 42. Fewer than three parts gives
         * -1, extra parts are ignored, and a non-numeric third part makes Integer.valueOf throw
         * NumberFormatException.
         */
        int parseArticleId(String contentsId) {
            String[] split = TextUtils.split(contentsId, "_");
            if (split.length < 3) { // contentsId = {serviceKey}_{channelId}_{articleId}
                return -1;
            }
            return Integer.valueOf(split[2]);
        }
    }

    /**
     * The article id is fixed at construction, but the channel id is read from ApiCache each time
     * a URL or its params are built.
     */
    public static class ArticleLike {
        private final int articleId;

        public ArticleLike(int articleId) {
            this.articleId = articleId;
        }

        private Request<ConnectionModels.LikeStatusResponse> buildStatusRequest() {
            // buildParams(null) leaves out guestToken and timestamp, which only exist after a
            // status reply.
            return ApiRoute.LIKE.postRequest(buildUrl(), buildParams(null), ConnectionModels.LikeStatusResponse.class);
        }

        private Request<ConnectionModels.LikeActionResponse> buildLikeRequest(ConnectionModels.LikeStatusResponse statusResponse) {
            Map<String, String> params = buildParams(statusResponse);
            params.put("suppress_response_codes", "true");
            params.put("_method", "POST");
            return ApiRoute.LIKE.postRequest(buildUrl(), params, ConnectionModels.LikeActionResponse.class);
        }

        private Request<ConnectionModels.LikeActionResponse> buildUnlikeRequest(ConnectionModels.LikeStatusResponse statusResponse) {
            Map<String, String> params = buildParams(statusResponse);
            params.put("suppress_response_codes", "true");
            params.put("_method", "DELETE");
            return ApiRoute.LIKE.postRequest(buildUrl(), params, ConnectionModels.LikeActionResponse.class);
        }

        private String buildUrl() {
            // Example: serviceKey "k", channel 7 and article 42 give
            // "/like_neoid/v1/services/glink/contents/k_7_42".
            String contentsId = GlinkSdk.getConfig().likeConfig.serviceKey + "_" + ApiCache.getCurrentChannelId() + "_" + articleId;
            return "/like_neoid/v1/services/glink/contents/" + contentsId;
        }

        private Map<String, String> buildParams(ConnectionModels.LikeStatusResponse statusResponse) {
            Map<String, String> params = new HashMap<>();
            params.put("consumerKey", GlinkSdk.getConfig().likeConfig.consumerKey);
            String neoIdToken = MootLoginManager.getAccessToken();
            // The token param is sent only when a non-empty access token exists.
            if (!TextUtils.isEmpty(neoIdToken)) {
                params.put("token", neoIdToken);
            }
            params.put("reactionType", "like");
            // For articles, the categoryId param is the current channel id, not the live category
            // id.
            params.put("categoryId", String.valueOf(ApiCache.getCurrentChannelId()));
            if (statusResponse != null) {
                params.put("isPostTimeline", "false");
                params.put("guestToken", statusResponse.guestToken);
                params.put("timestamp", statusResponse.timestamp);
            }
            return params;
        }

        /**
         * Only fetches the current status and posts it as a LikeState. No like request is sent.
         */
        public void like(final Context context) {
            RequestListener<ConnectionModels.LikeStatusResponse> statusListener;

            statusListener = new RequestListener<ConnectionModels.LikeStatusResponse>() {
                @Override
                public void onSuccess(ConnectionModels.LikeStatusResponse response) {
                    new LikeState(response).post();
                }
            };

            buildStatusRequest().execute(context, statusListener);
        }

        /**
         * Reads the status first, then sends either an unlike or a like request. The action reply
         * is posted as a LikeState.
         */
        public void toggleLike(final Context context) {
            RequestListener<ConnectionModels.LikeStatusResponse> statusListener;
            RequestListener<ConnectionModels.LikeActionResponse> actionListener;

            actionListener = new RequestListener<ConnectionModels.LikeActionResponse>() {
                @Override
                public void onSuccess(ConnectionModels.LikeActionResponse response) {
                    new LikeState(response).post();
                }
            };

            statusListener = new RequestListener<ConnectionModels.LikeStatusResponse>() {
                @Override
                public void onSuccess(ConnectionModels.LikeStatusResponse response) {
                    if (response.isReacted()) {
                        // 좋아요 상태이므로 좋아요 해제가 필요하다.
                        buildUnlikeRequest(response).execute(context, actionListener);
                    } else {
                        // 좋아요 상태가 아니므로 좋아요 처리가 필요하다.
                        buildLikeRequest(response).execute(context, actionListener);
                    }
                }
            };

            buildStatusRequest().execute(context, statusListener);
        }
    }
}
