/*
 * Builds Request objects for the cafe (PLUG) API and for two photo upload hosts. Most calls go
 * through ApiRoute.PLUG. The two uploads assemble multipart POSTs by hand, each with its own host,
 * headers and a 60-second timeout. getCafeRequest and getConnectionsRequest are the builders
 * behind the channel and connections caches in ApiCache.
 */
package com.naver.plug.cafe.api.analytics;

import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.api.ConnectionModels;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.util.FileUtils;
import com.naver.plug.core.api.request.RenameFilePart;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestBuilder;
import com.naver.plug.core.api.request.RequestHelper;
import com.naver.plug.moot.common.RequestHeaders;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.login.MootLoginManager;
import com.naver.plug.moot.login.LoginSession;
import com.navercorp.volleyextensions.volleyer.http.ContentType;
import com.navercorp.volleyextensions.volleyer.multipart.AbstractPart;
import com.navercorp.volleyextensions.volleyer.multipart.StringPart;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CafeRequests {

    public static Request<Responses.MemberProfile> getSelfRequest() {
        return ApiRoute.PLUG.get("/member/", Responses.MemberProfile.class);
    }

    public static Request<ConnectionModels.Article2> getArticleRequest(int articleNo) {
        return ApiRoute.PLUG.get("/articles/" + articleNo, ConnectionModels.Article2.class);
    }

    public static Request<ConnectionModels.UploadResponse> uploadPhotoWithKey(Responses.PhotoUploadKeyResponse photoKeyResponse, File file) {
        // Post-increments the index on the caller's key object, so an index of 3 yields path
        // segment 3 and leaves 4 for the next upload with the same key.
        String baseUrl = "/" + photoKeyResponse.key + "/simpleUpload/" + photoKeyResponse.index++;
        baseUrl += "?extractAnimatedCnt=true";

        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", RequestHelper.getUserAgent());
        headers.put("consumerKey", GlinkSdk.getConfig().plugConfig.consumerKey);
        // The bearer token is attached only when the Moot login state is OK and the token is
        // non-empty; otherwise only the user agent and consumer key are sent.
        if (MootLoginManager.MootLoginState.OK == MootLoginManager.getState()) {
            String token = MootLoginManager.getAccessToken();
            if (!TextUtils.isEmpty(token)) {
                headers.put("Authorization", "Bearer " + token);
            }
        }

        List<AbstractPart> multiParts = new ArrayList<>();
        multiParts.add(new StringPart("serviceName", "plug"));
        // The image part's content type is derived from the file's MIME type.
        multiParts.add(new RenameFilePart("image", file, ContentType.createContentType(FileUtils.getMimeType(file))));

        return new RequestBuilder<ConnectionModels.UploadResponse>()
                .method(Method.POST)
                .host(GlinkSdk.getConfig().hosts.upphotoHost)
                .path(baseUrl)
                .headers(headers)
                .parts(multiParts)
                .responseClass(ConnectionModels.UploadResponse.class)
                .responseParser(new ImageInfoParser())
                .timeoutMs(60_000)
                .toRequest();
    }

    /**
     * Uses the same slot counting as uploadPhotoWithKey but targets the Moot photo host.
     * Authorization is a timestamped value from RequestHeaders, added only when logged in, and the
     * user id is sent as a form part.
     */
    public static Request<ConnectionModels.UploadResponse> uploadMootPhoto(MootResponses.MootPhotoUploadKeyResponse photoKeyResponse, File file) {
        String baseUrl = "/" + photoKeyResponse.key + "/simpleUpload/" + photoKeyResponse.index++;
        baseUrl += "?extractAnimatedCnt=true";

        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", RequestHeaders.getUserAgent());
        if (LoginSession.isLoggedIn()) {
            headers.put("Authorization", RequestHeaders.createAuthorization(System.currentTimeMillis()));
        }

        List<AbstractPart> multiParts = new ArrayList<>();
        multiParts.add(new StringPart("serviceName", "moot"));
        multiParts.add(new RenameFilePart("image", file, ContentType.createContentType(FileUtils.getMimeType(file))));
        multiParts.add(new StringPart("userId", LoginSession.getUserId() + ""));

        return new RequestBuilder<ConnectionModels.UploadResponse>()
                .method(Method.POST)
                .host(GlinkSdk.getConfig().hosts.mootPhotoInfraHost)
                .path(baseUrl)
                .headers(headers)
                .parts(multiParts)
                .responseClass(ConnectionModels.UploadResponse.class)
                .responseParser(new ImageInfoParser())
                .timeoutMs(60_000)
                .toRequest();
    }

    public static Request<Responses.MemberProfile> getMemberRequest(String memberId) {
        return ApiRoute.PLUG.get("/members/" + memberId, Responses.MemberProfile.class);
    }

    public static Request<Responses.ProfileArticles> getMemberArticlesRequest(String articleType, String order, String sort, String memberId) {
        Map<String, String> params = new HashMap<>();
        params.put("articleType", articleType);
        // An order of "-1" means no ordering parameter is sent; otherwise sort names the parameter
        // and order is its value. The count is fixed at 10.
        if (!String.valueOf(-1).equals(order)) {
            params.put(sort, order);
        }
        params.put("count", String.valueOf(10));
        return ApiRoute.PLUG.postRequest("/members/" + memberId + "/articles", params, Responses.ProfileArticles.class);
    }

    public static Request<Responses.PhotoUploadKeyResponse> getPhotoUploadKeyRequest() {
        return ApiRoute.PLUG.get("/uploader/photo/key", Responses.PhotoUploadKeyResponse.class);
    }

    public static Request<Responses.ReportResponse> getReportArticleRequest(int articleNo) {
        return ApiRoute.PLUG.post("/report/articles/" + articleNo, Responses.ReportResponse.class);
    }

    public static Request<Responses.TranslationResponse> getTranslateRequest(String content) {
        Map<String, String> params = new HashMap<>();
        // Empty or null content leaves out the text parameter rather than sending an empty one.
        if (!TextUtils.isEmpty(content)) {
            params.put("text", content);
        }
        return ApiRoute.PLUG.postRequest("/translate", params, Responses.TranslationResponse.class);
    }

    public static Request<ConnectionModels.ArticleDraft> getTranslateArticleRequest(int articleNo) {
        Map<String, String> params = new HashMap<>();
        params.put("articleId", String.valueOf(articleNo));
        return ApiRoute.PLUG.postRequest("/translateArticle", params, ConnectionModels.ArticleDraft.class);
    }

    /**
     * Package-private; ApiCache.connectionsRequest calls it to fetch connections for the plug
     * service id.
     */
    static Request<ConnectionModels.ConnectionsResponse> getConnectionsRequest() {
        Map<String, String> params = new HashMap<>();
        params.put("serviceId", "plug");
        return ApiRoute.PLUG.newBuilderWithParams(params, ConnectionModels.ConnectionsResponse.class)
                .method(Method.GET)
                .path("/gpop/v1/connections.json")
                .toRequest();
    }

    /**
     * channelCode is sent as cafeLangCode and channelId only when it is not -1. For example,
     * ("en", -1) sends only cafeLangCode=en, and (null, 5) sends only channelId=5.
     */
    public static Request<Responses.ArticleMenuInfo> getCafeRequest(String channelCode, int channelId) {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(channelCode)) {
            params.put("cafeLangCode", channelCode);
        }
        if (channelId != -1) {
            params.put("channelId", String.valueOf(channelId));
        }
        RequestBuilder<Responses.ArticleMenuInfo> builder =
                ApiRoute.PLUG.buildRequest("/cafe", params, Responses.ArticleMenuInfo.class)
                        .method(Method.GET);
        // Removes any channelId entry from the built parameters when the id is -1.
        if (channelId == -1) {
            builder.parameters.remove("channelId");
        }
        return builder.toRequest();
    }
}
