/*
 * Static factory for the cafe client's HTTP calls. Each public method packs its arguments into a
 * string parameter map or a list of multipart parts, hands them to one of the ApiRoute routes, and
 * returns a Request that is not yet sent, for the caller to execute. Optional numeric arguments
 * use -1 (or 0 for a menu id) to mean "absent", and the matching parameter is then left out.
 * Several free-text values, such as comment content and nicknames, pass through TextEncoder before
 * sending. A few calls override the host from GlinkSdk's config. login, logout and sendStatistic
 * run requests themselves, and login and logout also change the session user stored in CafePrefs.
 */
package com.naver.plug.cafe.api.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.media.CafeApiRequest;
import com.naver.plug.cafe.login.LoginManager;
import com.naver.plug.cafe.model.Comment;
import com.naver.plug.cafe.ui.write.model.WritingArticle;
import com.naver.plug.cafe.util.CafePrefs;
import com.naver.plug.cafe.util.FileUtils;
import com.naver.plug.cafe.util.TextEncoder;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RenameFilePart;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.request.MootApi;
import com.navercorp.volleyextensions.volleyer.http.ContentType;
import com.navercorp.volleyextensions.volleyer.multipart.AbstractPart;
import com.navercorp.volleyextensions.volleyer.multipart.FilePart;
import com.navercorp.volleyextensions.volleyer.multipart.StringPart;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CafeApi {
    public static Request<Responses.ArticleMenuInfo> getCafeInfo() {
        return ApiRoute.CAFE.get("/cafe", Responses.ArticleMenuInfo.class);
    }

    public static Request<Responses.ResultResponse> deleteArticle(int articleId) {
        return ApiRoute.COMMON.delete("/articles/" + articleId, Responses.ResultResponse.class);
    }

    /**
     * The article id goes into the path and the page into the parameters: for article 15, page 2,
     * the request posts page=2 to /articles/15/comments.
     */
    public static Request<Responses.CommentsResponse> getComments(int articleId, int page) {
        Map hashMap = new HashMap();
        hashMap.put("page", String.valueOf(page));
        return ApiRoute.CAFE.postRequest("/articles/" + articleId + "/comments", hashMap, Responses.CommentsResponse.class);
    }

    public static Request<Responses.ArticleListResponse> getArticles(int menuId, int lastArticleId, int count) {
        Map hashMap = new HashMap();
        // A menu id of 0 leaves menuId out of the request entirely.
        if (menuId != 0) {
            hashMap.put("menuId", String.valueOf(menuId));
        }
        // Any negative lastArticleId, such as -1, omits the cursor; 0 and above are sent, so 0
        // counts as a real cursor.
        if (lastArticleId > -1) {
            hashMap.put("lastArticleId", String.valueOf(lastArticleId));
        }
        hashMap.put("count", String.valueOf(count));
        return ApiRoute.COMMON.postRequest("/articles", hashMap, Responses.ArticleListResponse.class);
    }

    public static Request<Responses.ArticleListResponse> searchArticles(int menuId, String query, int page, int count, int sortBy) {
        Map hashMap = new HashMap();
        // Menu 0 still sends menuId=0 but no searchScope; any other menu also adds
        // searchScope=MENU.
        if (menuId == 0) {
            hashMap.put("menuId", String.valueOf(0));
        } else {
            hashMap.put("menuId", String.valueOf(menuId));
            hashMap.put("searchScope", "MENU");
        }
        hashMap.put("query", query);
        hashMap.put("page", String.valueOf(page));
        hashMap.put("count", String.valueOf(count));
        hashMap.put("sortBy", String.valueOf(sortBy));
        return ApiRoute.COMMON.postRequest("/search", hashMap, Responses.ArticleListResponse.class);
    }

    public static Request<Response> getArticlePortrait(int articleId, boolean portrait) {
        String path = "/articles/" + articleId;
        Map hashMap = new HashMap();
        hashMap.put("portrait", String.valueOf(portrait));
        // Uses buildRequest so the method can be set to GET and the host replaced with articleHost
        // from the SDK config; portrait goes out as the text true or false.
        return ApiRoute.CAFE.buildRequest(path, hashMap, Response.class).method(Method.GET).host(GlinkSdk.getConfig().hosts.articleHost).toRequest();
    }

    public static Request<Responses.AttachImageResponse> uploadImage(Responses.AttachAuthResponse auth, File file) {
        List arrayList = new ArrayList();
        arrayList.add(new StringPart("cafeId", String.valueOf(GlinkSdk.getConfig().naverConfig.cafeId)));
        // Width is sent as the fixed value 1280 on every image upload.
        arrayList.add(new StringPart("width", String.valueOf(1280)));
        // The key from the attach-auth response becomes a part; auth must be non-null because its
        // field is read directly.
        arrayList.add(new StringPart("key", auth.key));
        arrayList.add(new RenameFilePart("file", file, ContentType.createContentType(FileUtils.getMimeType(file))));
        // postGlink prefixes the path, so this upload goes to /glink/AttachImage.nhn on the attach
        // host.
        return postGlink("/AttachImage.nhn", arrayList, Responses.AttachImageResponse.class);
    }

    public static Request<Responses.CommentWriteResponse> writeComment(Comment comment) {
        Request deleteRequest;
        Map hashMap = new HashMap();
        hashMap.put("articleId", String.valueOf(comment.articleId));
        hashMap.put("content", TextEncoder.encode(comment.content));
        // A refCommentId of -1 means the comment replies to no other comment, so refCommentId is
        // left out.
        if (comment.refCommentId != -1) {
            hashMap.put("refCommentId", String.valueOf(comment.refCommentId));
        }
        // targetMemberId is sent only when it is non-null and non-empty, because TextUtils.isEmpty
        // treats null as empty.
        if (!TextUtils.isEmpty(comment.targetMemberId)) {
            hashMap.put("targetMemberId", comment.targetMemberId);
        }
        // An id of -1 marks a comment not yet stored, which goes to the article's comment
        // collection path. Otherwise the id is added both to the parameters and to the path:
        // article 7, comment 42 gives /articles/7/comments/42.
        if (comment.id == -1) {
            deleteRequest = ApiRoute.CAFE.deleteRequest("/articles/" + comment.articleId + "/comments", hashMap, Responses.CommentWriteResponse.class);
        } else {
            hashMap.put("commentId", String.valueOf(comment.id));
            deleteRequest = ApiRoute.CAFE.putRequest("/articles/" + comment.articleId + "/comments/" + comment.id, hashMap, Responses.CommentWriteResponse.class);
        }
        return deleteRequest;
    }

    public static Request<Responses.SaveArticleResponse> saveArticle(WritingArticle writingArticle) {
        // The Glink branch sends an encoded subject and the resolved article JSON through the CAFE
        // route. The other branch sends the plain subject and contents through PLUG.
        if (GlinkSdk.isGlinkMode()) {
            String path;
            if (writingArticle.isNew()) {
                path = "/articles";
            } else {
                path = "/articles/" + writingArticle.getArticleId();
            }
            Map hashMap = new HashMap();
            hashMap.put("menuId", String.valueOf(writingArticle.getMenuId()));
            hashMap.put("subject", TextEncoder.encode(writingArticle.getSubject()));
            hashMap.put("jSonResolvedArticle", writingArticle.getResolvedArticleJson());
            // Methods 1 and 2 are Volley's POST and PUT, so a new article is POSTed to /articles
            // and an edit is PUT to /articles/{id}. The timeout is raised to 20 seconds.
            return ApiRoute.CAFE.buildRequest(path, hashMap, Responses.SaveArticleResponse.class).method(writingArticle.isNew() ? 1 : 2).timeoutMs(20000).toRequest();
        }
        String path;
        if (writingArticle.isNew()) {
            path = "/articles";
        } else {
            path = "/articles/" + writingArticle.getArticleId();
        }
        Map hashMap = new HashMap();
        hashMap.put("menuId", String.valueOf(writingArticle.getMenuId()));
        // Unlike the Glink branch, subject is not passed through TextEncoder here, and the body
        // goes out as contents.
        hashMap.put("subject", writingArticle.getSubject());
        hashMap.put("contents", writingArticle.getContents());
        // Same choice as above with the condition inverted: edits use 2 (PUT) and new articles use
        // 1 (POST).
        return ApiRoute.PLUG.buildRequest(path, hashMap, Responses.SaveArticleResponse.class).method(!writingArticle.isNew() ? 2 : 1).timeoutMs(20000).toRequest();
    }

    public static Request<Responses.NicknameCheck> checkNickname(String nickname) {
        Map hashMap = new HashMap();
        hashMap.put("nickname", nickname);
        return ApiRoute.COMMON.postRequest("/check/nickname", hashMap, Responses.NicknameCheck.class);
    }

    /**
     * Shared by getPhotos and getVideos. Count is always sent, while either cursor equal to -1 is
     * left out: count 20 with lastArticleId 5 and lastAttachId -1 sends count=20 and
     * lastArticleId=5 only.
     */
    private static Request<CafeApiRequest> getMediaPage(String path, int count, int lastArticleId, int lastAttachId) {
        Map hashMap = new HashMap();
        hashMap.put("count", String.valueOf(count));
        if (lastArticleId != -1) {
            hashMap.put("lastArticleId", String.valueOf(lastArticleId));
        }
        if (lastAttachId != -1) {
            hashMap.put("lastAttachId", String.valueOf(lastAttachId));
        }
        return ApiRoute.COMMON.postRequest(path, hashMap, CafeApiRequest.class);
    }

    public static Request<Responses.MemberProfile> getMember(String articleType, String memberId) {
        Map hashMap = new HashMap();
        // memberId is concatenated into the path as given; only articleType is encoded.
        hashMap.put("articleType", TextEncoder.encode(articleType));
        return ApiRoute.CAFE.postRequest("/members/" + memberId, hashMap, Responses.MemberProfile.class);
    }

    public static Request<Response> updateMember(String memberId, String nickname, String profileImageUrl, String profileImageStatus) {
        Map hashMap = new HashMap();
        hashMap.put("nickname", TextEncoder.encode(nickname));
        hashMap.put("profileImageStatus", profileImageStatus);
        // A null profileImageUrl leaves that field out, but profileImageStatus is put into the map
        // even when it is null.
        if (profileImageUrl != null) {
            hashMap.put("profileImageUrl", profileImageUrl);
        }
        return ApiRoute.COMMON.putRequest("/members/" + memberId, hashMap, Response.class);
    }

    public static Request<Responses.JoinResult> joinCafe(String nickname, String gameUserId, boolean agree) {
        Map hashMap = new HashMap();
        hashMap.put("nickname", TextEncoder.encode(nickname));
        hashMap.put("gameUserId", TextEncoder.encode(gameUserId));
        // agree is sent as the text true or false under agreeyn.
        hashMap.put("agreeyn", String.valueOf(agree));
        return ApiRoute.CAFE.deleteRequest("/members", hashMap, Responses.JoinResult.class);
    }

    private static <T extends Response> Request<T> postGlink(String path, List<AbstractPart> list, Class<T> cls) {
        // Every multipart upload goes through here. It is a POST to attachHost from the SDK
        // config, with the path prefixed by /glink, no form parameters (only the given parts), and
        // a 60-second timeout.
        return ApiRoute.CAFE.newBuilder(cls).method(Method.POST).host(GlinkSdk.getConfig().hosts.attachHost).path("/glink" + path).parameters(null).parts(list).timeoutMs(60000).toRequest();
    }

    public static Request<Responses.ResultResponse> sendStatistics(Map<String, String> map) {
        // The caller's map becomes the parameters. The path depends on the login type:
        // /glink/plug_proxy/v1/statistics/game for a NAVER login,
        // /glink_open/plug_proxy/v1/statistics/game otherwise.
        return ApiRoute.CAFE.newBuilderWithParams(map, Responses.ResultResponse.class).method(Method.POST).host(GlinkSdk.getConfig().hosts.glinkHost).path(getApiPrefix() + "/plug_proxy/v1/statistics/game").toRequest();
    }

    public static Request<Responses.MenusResponse> getMenus(boolean search) {
        Map hashMap = new HashMap();
        hashMap.put("search", String.valueOf(search));
        return ApiRoute.COMMON.postRequest("/menus", hashMap, Responses.MenusResponse.class);
    }

    /**
     * Does nothing unless LoginManager reports a login; the stored session user decides which of
     * three branches runs.
     */
    public static void logout(final Context context) {
        if (LoginManager.getInstance().isLoggedIn(context)) {
            final CafePrefs.SessionUser user = CafePrefs.getUser(context);
            // An invalid stored user is dropped locally, with no request sent.
            if (user.isInvalid(context)) {
                CafePrefs.setUser(context, (CafePrefs.SessionUser) null);
            } else if (GlinkSdk.isMoot()) {
                // In Moot mode the request is fired with listeners that ignore both the result and
                // the error, and the stored user is not cleared in this branch.
                MootApi.requestGlinkUser(user.gameUserId, NullResponseListener.getInstance(), PlugErrorListener.getInstance());
            } else {
                // Otherwise the stored user is cleared only inside onSuccess, after its gameUserId
                // has been saved to prefs.
                getGlinkUser(user.gameUserId).execute(context, new RequestListener() {
                    @Override
                    public void onSuccess(Response response) {
                        CafePrefs.saveGameUserId(context, user.gameUserId);
                        CafePrefs.setUser(context, (CafePrefs.SessionUser) null);
                    }
                });
            }
        }
    }

    public static void login(final Context context, final String gameUserId) {
        // An empty or null id clears the session user and returns at once.
        if (TextUtils.isEmpty(gameUserId)) {
            CafePrefs.setUser(context, (CafePrefs.SessionUser) null);
            return;
        }
        CafePrefs.setUser(context, new CafePrefs.SessionUser(gameUserId));
        logout(context);
    }

    public static Request<Responses.CafeInfo> getChannel() {
        return ApiRoute.COMMON.get("/channel", Responses.CafeInfo.class);
    }

    public static Request<Responses.ArticleFormResponse> getModifyArticle(int articleId) {
        Map hashMap = new HashMap();
        hashMap.put("articleId", String.valueOf(articleId));
        return ApiRoute.COMMON.postRequest("/modify/article", hashMap, Responses.ArticleFormResponse.class);
    }

    /**
     * Pass -1 for a cursor to leave it out; see getMediaPage.
     */
    public static Request<CafeApiRequest> getPhotos(int count, int lastArticleId, int lastAttachId) {
        return getMediaPage("/photos", count, lastArticleId, lastAttachId);
    }

    public static Request<Responses.AttachMovieResponse> uploadMovie(Responses.AttachAuthResponse auth, File file) {
        List arrayList = new ArrayList();
        arrayList.add(new StringPart("cafeId", String.valueOf(GlinkSdk.getConfig().naverConfig.cafeId)));
        arrayList.add(new StringPart("key", auth.key));
        arrayList.add(new FilePart("file", file, ContentType.createContentType(FileUtils.getMimeType(file))));
        return postGlink("/AttachMovie.nhn", arrayList, Responses.AttachMovieResponse.class);
    }

    public static Request<Responses.DeleteCommentResponse> deleteComment(Comment comment) {
        Map hashMap = new HashMap();
        hashMap.put("articleId", String.valueOf(comment.articleId));
        hashMap.put("commentId", String.valueOf(comment.id));
        // Both ids appear in the path and again as parameters.
        return ApiRoute.CAFE.putRequest("/articles/" + comment.articleId + "/comments/" + comment.id, hashMap, Responses.DeleteCommentResponse.class);
    }

    public static Request<Responses.MemberProfile> getMemberInfo(String articleType) {
        Map hashMap = new HashMap();
        // articleType is optional here (null or empty omits it), unlike getMember, which always
        // encodes it.
        if (!TextUtils.isEmpty(articleType)) {
            hashMap.put("articleType", TextEncoder.encode(articleType));
        }
        return ApiRoute.CAFE.postRequest("/member", hashMap, Responses.MemberProfile.class);
    }

    public static Request<Responses.ProfileArticles> getMemberArticles(String articleType, String lastValue, String lastKey, String memberId) {
        Map hashMap = new HashMap();
        hashMap.put("articleType", TextEncoder.encode(articleType));
        // The cursor is skipped only when lastValue is the text "-1". Otherwise lastKey names the
        // parameter: lastKey "lastArticleId" with lastValue "123" adds lastArticleId=123.
        if (!String.valueOf(-1).equals(lastValue)) {
            hashMap.put(lastKey, lastValue);
        }
        // Page size is fixed at 10.
        hashMap.put("count", String.valueOf(10));
        return ApiRoute.CAFE.postRequest("/members/" + memberId + "/articles", hashMap, Responses.ProfileArticles.class);
    }

    public static void sendStatistic(Context context, String type) {
        // Runs immediately through the one-argument execute with no listener passed, and nothing
        // is returned to the caller.
        getStatistics(type).execute(context);
    }

    public static Request<Responses.BannersResponse> getBanners() {
        return ApiRoute.COMMON.get("/banners", Responses.BannersResponse.class);
    }

    public static Request<Responses.ArticleMetadataResponse> getArticleMetadata(int articleId) {
        Map hashMap = new HashMap();
        hashMap.put("articleId", String.valueOf(articleId));
        return ApiRoute.CAFE.postRequest("/articles/" + articleId + "/metadata", hashMap, Responses.ArticleMetadataResponse.class);
    }

    public static Request<CafeApiRequest> getVideos(int count, int lastArticleId, int lastAttachId) {
        return getMediaPage("/videos", count, lastArticleId, lastAttachId);
    }

    public static Request<Responses.VideoEncodingResponse> getVideoPlayUrl(String videoId) {
        Map hashMap = new HashMap();
        hashMap.put("videoId", videoId);
        return ApiRoute.COMMON.postRequest("/playurl/video", hashMap, Responses.VideoEncodingResponse.class);
    }

    public static Request<Responses.ArticleFormResponse> getWriteArticle() {
        return ApiRoute.COMMON.get("/write/article", Responses.ArticleFormResponse.class);
    }

    public static Request<Responses.LikesResponse> getArticleLikes(int articleId) {
        return ApiRoute.CAFE.post("/articles/" + articleId + "/likes", Responses.LikesResponse.class);
    }

    public static Request<Response> getUrlResponse(String path) {
        // The caller supplies the whole path. No parameters are sent, the method is GET, and the
        // host is articleHost.
        return ApiRoute.COMMON.buildRequest(path, null, Response.class).method(Method.GET).host(GlinkSdk.getConfig().hosts.articleHost).toRequest();
    }

    public static Request<Responses.AttachAuthResponse> getAttachAuth() {
        return ApiRoute.CAFE.get("/attach/auth", Responses.AttachAuthResponse.class);
    }

    public static Request<Responses.ArticleListResponse> getPopularArticles(String listType) {
        Map hashMap = new HashMap();
        hashMap.put("listType", listType);
        return ApiRoute.COMMON.postRequest("/popularArticles", hashMap, Responses.ArticleListResponse.class);
    }

    /**
     * Package-private; UserInfo adds only userId to Response.
     */
    static Request<UserInfo> getUser() {
        return ApiRoute.COMMON.get("/user", UserInfo.class);
    }

    private static Request<Responses.ResultResponse> getGlinkUser(String gameUserId) {
        Map hashMap = new HashMap();
        hashMap.put("gameUserId", gameUserId);
        Request deleteRequest = ApiRoute.COMMON.deleteRequest("/glinkUsers", hashMap, Responses.ResultResponse.class);
        // Login-error retry is turned off for this request, which logout runs.
        deleteRequest.setRetryLoginError(false);
        return deleteRequest;
    }

    private static Request<Responses.ResultResponse> getStatistics(String type) {
        Map hashMap = new HashMap();
        hashMap.put("type", type);
        return ApiRoute.COMMON.deleteRequest("/statistics", hashMap, Responses.ResultResponse.class);
    }

    private static String getApiPrefix() {
        // A NAVER login uses /glink; any other login type uses /glink_open.
        if (LoginManager.getLoginType() == LoginManager.LoginType.NAVER) {
            return "/glink";
        }
        return "/glink_open";
    }

    public static class UserInfo extends Response {
        public String userId;
    }
}
