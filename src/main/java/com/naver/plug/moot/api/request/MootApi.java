/*
 * Every call builds a path, a method code and an optional parameter map and hands them to call.
 * call copies the map, has the MOOT route build the request, sets the method, wraps the built
 * request in a MootRequest and executes it with the caller's Volley listener and
 * MootRequestListener. Post and comment paths take lounge, board and post numbers as arguments,
 * while lounge-level calls read the lounge number from the SDK config. Most calls use the SDK
 * context; the media list and lounge calls take one from the caller. Each method returns the
 * MootRequest that execute returned.
 */
package com.naver.plug.moot.api.request;

import android.content.Context;

import com.android.volley.Response.Listener;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.api.analytics.ApiRoute;
import com.naver.plug.cafe.util.json.GsonProvider;
import com.naver.plug.core.api.Response;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Paging;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.model.comment.Comment;

import java.util.HashMap;
import java.util.Map;

/**
 * Every call of the moot (lounge) server. Calls go through ApiRoute.MOOT (host, headers,
 * communityNo). Paths:
 * <pre>
 * GET    /posts/{P}                                         post by number
 * GET    /lounges/{L}/boards/{B}/posts/{P}                  post
 * POST   /lounges/{L}/boards/{B}/posts/{P}/read             count a view
 * GET    /lounges/{L}/boards/{B}/posts/{P}/comments         comments (paging params)
 * GET    /lounges/{L}/boards/{B}/posts/{P}/comments/{C}/replies
 * POST   /lounges/{L}/boards/{B}/posts/{P}/comments         text, mentionCommentNo
 * PUT    /lounges/{L}/boards/{B}/posts/{P}/comments/{C}     text
 * DELETE /lounges/{L}/boards/{B}/posts/{P}/comments/{C}
 * POST   /lounges/{L}/boards/{B}/posts/{P}/comments/{C}/report
 * POST|DELETE /lounges/{L}/boards/{B}/posts/{P}/emotions    emotionType=LIKE
 * POST   /lounges/{L}/boards/{B}/posts/{P}/report
 * DELETE /lounges/{L}/boards/{B}/posts/{P}
 * POST|DELETE /lounges/{L}/boards/{B}/posts/{P}/polls/{pollNo}/subjects/{subjectNo}/vote
 * GET    /posts/{P}/translation
 * POST   /translation                                      text
 * POST   /lounges/{L}/boards/{B}/posts                     post (JSON)
 * PUT    /lounges/{L}/boards/{B}/posts/{P}                 post (JSON)
 * GET    /lounges/{L}/boards                               boards open for writing
 * GET    /photos/uploadKey
 * GET    /videos/uploadToken
 * GET    /videos/{videoId}/playKey
 * GET    /lounges/{L}                                      lounge
 * GET    /users/{userNo}/lounges/{L}                       member profile
 * GET    /lounges/{L}/photos | /lounges/{L}/videos         media (cursor mediaNo)
 * POST   /logout
 * POST   /glinkUsers/{gameUserId}
 * </pre>
 * The list paths (posts, search, profile posts) are given by the callers.
 */
public class MootApi {
    /**
     * These codes must match the ones the request builder reads, which follow Volley's
     * Request.Method values.
     */
    private static final int GET = 0;
    private static final int POST = 1;
    private static final int PUT = 2;
    private static final int DELETE = 3;

    /**
     * Every public call ends here: the copied map and the path go to the MOOT route, the method
     * code is set on the result, and the built request is wrapped and executed with both listeners
     * before it is returned to the caller.
     */
    private static <T extends Response> MootRequest<T> call(Context context, int method, String path, Map<String, String> params,
                                                            Class<T> responseClass, Listener<T> listener, MootRequestListener errorListener) {
        // A copy: the route adds communityNo to the map it gets, and callers pass paging maps.
        Map<String, String> parameters = params == null ? new HashMap<String, String>() : new HashMap<>(params);
        MootRequest<T> request = new MootRequest<>(ApiRoute.MOOT.buildRequest(path, parameters, responseClass).method(method).toRequest());
        return request.execute(context, listener, errorListener);
    }

    /**
     * For calls whose callers pass no Context, the SDK's context is used.
     */
    private static <T extends Response> MootRequest<T> call(int method, String path, Map<String, String> params,
                                                            Class<T> responseClass, Listener<T> listener, MootRequestListener errorListener) {
        return call(GlinkSdk.getContext(), method, path, params, responseClass, listener, errorListener);
    }

    /**
     * Reads the lounge number from the SDK config on each call, so calls built on this path take
     * no lounge number argument. Example: lounge 9 gives "/lounges/9".
     */
    private static String loungePath() {
        return "/lounges/" + GlinkSdk.getConfig().getLoungeNo();
    }

    /**
     * Example: postPath(3, 7, 42) gives "/lounges/3/boards/7/posts/42"; numbers are written in
     * decimal with no padding.
     */
    private static String postPath(long loungeNo, long boardNo, long postNo) {
        return "/lounges/" + loungeNo + "/boards/" + boardNo + "/posts/" + postNo;
    }

    /**
     * Example: commentPath(3, 7, 42, 5) gives "/lounges/3/boards/7/posts/42/comments/5".
     */
    private static String commentPath(long loungeNo, long boardNo, long postNo, long commentNo) {
        return postPath(loungeNo, boardNo, postNo) + "/comments/" + commentNo;
    }

    /**
     * Reads the arguments as key, value pairs; an odd trailing key has no value and is dropped,
     * and a repeated key keeps its last value. Example: params("text", "hi", "x") gives {text=hi}.
     */
    private static Map<String, String> params(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * The caller gives the full path; the paging params may be null and are copied in call.
     */
    public static MootRequest<MootResponses.MootBoardPostsResponse> getPosts(String path, Map<String, String> pagingParams,
            Listener<MootResponses.MootBoardPostsResponse> listener, MootRequestListener errorListener) {
        return call(GET, path, pagingParams, MootResponses.MootBoardPostsResponse.class, listener, errorListener);
    }

    /**
     * Copies the paging map before adding keyword, so the caller's map stays unchanged and a
     * keyword already in it is overwritten.
     */
    public static MootRequest<MootResponses.MootBoardPostsResponse> searchPosts(String path, String keyword, Map<String, String> pagingParams,
            Listener<MootResponses.MootBoardPostsResponse> listener, MootRequestListener errorListener) {
        Map<String, String> map = pagingParams == null ? new HashMap<String, String>() : new HashMap<>(pagingParams);
        map.put("keyword", keyword);
        return call(GET, path, map, MootResponses.MootBoardPostsResponse.class, listener, errorListener);
    }

    /**
     * Sends the same request as getPosts under another name.
     */
    public static MootRequest<MootResponses.MootBoardPostsResponse> requestPosts(String path, Map<String, String> pagingParams,
            Listener<MootResponses.MootBoardPostsResponse> listener, MootRequestListener errorListener) {
        return getPosts(path, pagingParams, listener, errorListener);
    }

    /**
     * The path is relative to the configured lounge, e.g. "/photos" becomes "/lounges/9/photos"
     * for lounge 9. Sending no parameters asks for the first page.
     */
    public static MootRequest<MootResponses.MootMediaResponse> requestMediaList(Context context, String path,
            Listener<MootResponses.MootMediaResponse> listener, MootRequestListener errorListener) {
        return call(context, GET, loungePath() + path, null, MootResponses.MootMediaResponse.class, listener, errorListener);
    }

    /**
     * Same as requestMediaList with the next-page parameters from the paging object, which must
     * not be null since its method is called directly.
     */
    public static MootRequest<MootResponses.MootMediaResponse> requestNextMediaList(Context context, String path, Paging paging,
            Listener<MootResponses.MootMediaResponse> listener, MootRequestListener errorListener) {
        return call(context, GET, loungePath() + path, paging.getNextPageParams(), MootResponses.MootMediaResponse.class, listener, errorListener);
    }

    /**
     * Looks a post up by its number alone, with no lounge or board in the path.
     */
    public static MootRequest<MootResponses.MootBoardPostResponse> getPostDetail(long postNo,
            Listener<MootResponses.MootBoardPostResponse> listener, MootRequestListener errorListener) {
        return call(GET, "/posts/" + postNo, null, MootResponses.MootBoardPostResponse.class, listener, errorListener);
    }

    public static MootRequest<MootResponses.MootBoardPostResponse> getPost(long loungeNo, long boardNo, long postNo,
            Listener<MootResponses.MootBoardPostResponse> listener, MootRequestListener errorListener) {
        return call(GET, postPath(loungeNo, boardNo, postNo), null, MootResponses.MootBoardPostResponse.class, listener, errorListener);
    }

    /**
     * A POST with no parameters that only counts a view; the reply is read as NullResponse.
     */
    public static MootRequest<MootResponses.NullResponse> readPost(long loungeNo, long boardNo, long postNo,
            Listener<MootResponses.NullResponse> listener, MootRequestListener errorListener) {
        return call(POST, postPath(loungeNo, boardNo, postNo) + "/read", null, MootResponses.NullResponse.class, listener, errorListener);
    }

    /**
     * params carries the paging values and may be null.
     */
    public static MootRequest<MootResponses.MootBoardPostCommentsResponse> getComments(long loungeNo, long boardNo, long postNo,
            Map<String, String> params, Listener<MootResponses.MootBoardPostCommentsResponse> listener, MootRequestListener errorListener) {
        return call(GET, postPath(loungeNo, boardNo, postNo) + "/comments", params, MootResponses.MootBoardPostCommentsResponse.class,
                listener, errorListener);
    }

    public static MootRequest<MootResponses.MootBoardPostCommentsResponse> getReplies(long loungeNo, long boardNo, long postNo, long commentNo,
            Map<String, String> params, Listener<MootResponses.MootBoardPostCommentsResponse> listener, MootRequestListener errorListener) {
        return call(GET, commentPath(loungeNo, boardNo, postNo, commentNo) + "/replies", params,
                MootResponses.MootBoardPostCommentsResponse.class, listener, errorListener);
    }

    /**
     * mentionCommentNo is sent only when positive, so 0 marks a comment that mentions none.
     * Example: text "ok" with mention 12 sends {text=ok, mentionCommentNo=12}; with 0, only
     * {text=ok} is sent.
     */
    public static MootRequest<MootResponses.MootCommentPostResponse> createComment(long loungeNo, long boardNo, long postNo, Comment comment,
            Listener<MootResponses.MootCommentPostResponse> listener, MootRequestListener errorListener) {
        Map<String, String> map = params("text", comment.getText());
        if (comment.getMentionCommentNo() > 0) {
            map.put("mentionCommentNo", String.valueOf(comment.getMentionCommentNo()));
        }
        return call(POST, postPath(loungeNo, boardNo, postNo) + "/comments", map, MootResponses.MootCommentPostResponse.class,
                listener, errorListener);
    }

    /**
     * The comment number comes from the comment itself, and only its text is sent.
     */
    public static MootRequest<MootResponses.MootCommentPostResponse> updateComment(long loungeNo, long boardNo, long postNo, Comment comment,
            Listener<MootResponses.MootCommentPostResponse> listener, MootRequestListener errorListener) {
        return call(PUT, commentPath(loungeNo, boardNo, postNo, comment.getCommentNo()), params("text", comment.getText()),
                MootResponses.MootCommentPostResponse.class, listener, errorListener);
    }

    public static MootRequest<MootResponses.NullResponse> deleteComment(long loungeNo, long boardNo, long postNo, long commentNo,
            Listener<MootResponses.NullResponse> listener, MootRequestListener errorListener) {
        return call(DELETE, commentPath(loungeNo, boardNo, postNo, commentNo), null, MootResponses.NullResponse.class, listener, errorListener);
    }

    public static MootRequest<MootResponses.NullResponse> reportComment(long loungeNo, long boardNo, long postNo, long commentNo,
            Listener<MootResponses.NullResponse> listener, MootRequestListener errorListener) {
        return call(POST, commentPath(loungeNo, boardNo, postNo, commentNo) + "/report", null, MootResponses.NullResponse.class,
                listener, errorListener);
    }

    /**
     * One path serves both directions: like true adds the reaction with POST, false removes it
     * with DELETE, and emotionType is LIKE either way.
     */
    public static MootRequest<MootResponses.NullResponse> likePost(boolean like, long loungeNo, long boardNo, long postNo,
            Listener<MootResponses.NullResponse> listener, MootRequestListener errorListener) {
        return call(like ? POST : DELETE, postPath(loungeNo, boardNo, postNo) + "/emotions", params("emotionType", "LIKE"),
                MootResponses.NullResponse.class, listener, errorListener);
    }

    public static MootRequest<MootResponses.NullResponse> reportPost(long loungeNo, long boardNo, long postNo,
            Listener<MootResponses.NullResponse> listener, MootRequestListener errorListener) {
        return call(POST, postPath(loungeNo, boardNo, postNo) + "/report", null, MootResponses.NullResponse.class, listener, errorListener);
    }

    public static MootRequest<MootResponses.NullResponse> deletePost(long loungeNo, long boardNo, long postNo,
            Listener<MootResponses.NullResponse> listener, MootRequestListener errorListener) {
        return call(DELETE, postPath(loungeNo, boardNo, postNo), null, MootResponses.NullResponse.class, listener, errorListener);
    }

    /**
     * select true casts the vote on the subject with POST, false withdraws it with DELETE; pollNo
     * and subjectNo go into the path and nothing goes into the parameters.
     */
    public static MootRequest<MootResponses.NullResponse> votePoll(boolean select, long loungeNo, long boardNo, long postNo, long pollNo,
            long subjectNo, Listener<MootResponses.NullResponse> listener, MootRequestListener errorListener) {
        return call(select ? POST : DELETE, postPath(loungeNo, boardNo, postNo) + "/polls/" + pollNo + "/subjects/" + subjectNo + "/vote",
                null, MootResponses.NullResponse.class, listener, errorListener);
    }

    /**
     * Asks for the translation of a stored post by its number, where translateText sends free text
     * instead.
     */
    public static MootRequest<MootResponses.MootTranslatePost> translatePost(long postNo,
            Listener<MootResponses.MootTranslatePost> listener, MootRequestListener errorListener) {
        return call(GET, "/posts/" + postNo + "/translation", null, MootResponses.MootTranslatePost.class, listener, errorListener);
    }

    public static MootRequest<MootResponses.MootTranslateText> translateText(String text,
            Listener<MootResponses.MootTranslateText> listener, MootRequestListener errorListener) {
        return call(POST, "/translation", params("text", text), MootResponses.MootTranslateText.class, listener, errorListener);
    }

    /**
     * The whole post travels as one JSON string in the "post" parameter. The board path is built
     * by hand here, since there is no post number yet.
     */
    public static MootRequest<MootResponses.MootPostingResult> createPost(long loungeNo, long boardNo, Post post,
            Listener<MootResponses.MootPostingResult> listener, MootRequestListener errorListener) {
        return call(POST, "/lounges/" + loungeNo + "/boards/" + boardNo + "/posts", params("post", GsonProvider.getGson().toJson(post)),
                MootResponses.MootPostingResult.class, listener, errorListener);
    }

    /**
     * Uses the same encoding as createPost, but sends PUT on the existing post's path.
     */
    public static MootRequest<MootResponses.MootPostingResult> editPost(long loungeNo, long boardNo, long postNo, Post post,
            Listener<MootResponses.MootPostingResult> listener, MootRequestListener errorListener) {
        return call(PUT, postPath(loungeNo, boardNo, postNo), params("post", GsonProvider.getGson().toJson(post)),
                MootResponses.MootPostingResult.class, listener, errorListener);
    }

    /**
     * Lists the boards of the configured lounge, not of a lounge passed in.
     */
    public static MootRequest<MootResponses.MootBoards> getBoards(Listener<MootResponses.MootBoards> listener, MootRequestListener errorListener) {
        return call(GET, loungePath() + "/boards", null, MootResponses.MootBoards.class, listener, errorListener);
    }

    public static MootRequest<MootResponses.MootPhotoUploadKeyResponse> getPhotoUploadKey(
            Listener<MootResponses.MootPhotoUploadKeyResponse> listener, MootRequestListener errorListener) {
        return call(GET, "/photos/uploadKey", null, MootResponses.MootPhotoUploadKeyResponse.class, listener, errorListener);
    }

    public static MootRequest<MootResponses.MootVideoToken> getVideoUploadToken(
            Listener<MootResponses.MootVideoToken> listener, MootRequestListener errorListener) {
        return call(GET, "/videos/uploadToken", null, MootResponses.MootVideoToken.class, listener, errorListener);
    }

    /**
     * videoId is inserted into the path as given, without URL encoding.
     */
    public static MootRequest<MootResponses.MootVideoPlayKey> requestVideoPlayKey(String videoId,
            Listener<MootResponses.MootVideoPlayKey> listener, MootRequestListener errorListener) {
        return call(GET, "/videos/" + videoId + "/playKey", null, MootResponses.MootVideoPlayKey.class, listener, errorListener);
    }

    /**
     * Unlike most calls, this one takes the Context from the caller instead of the SDK's.
     */
    public static MootRequest<MootResponses.MootLoungeResponse> requestLounge(Context context,
            Listener<MootResponses.MootLoungeResponse> listener, MootRequestListener errorListener) {
        return call(context, GET, loungePath(), null, MootResponses.MootLoungeResponse.class, listener, errorListener);
    }

    /**
     * Example: user 5 in configured lounge 9 gives "/users/5/lounges/9".
     */
    public static MootRequest<MootResponses.MootLoungeUserResponse> requestLoungeUser(long userNo,
            Listener<MootResponses.MootLoungeUserResponse> listener, MootRequestListener errorListener) {
        return call(GET, "/users/" + userNo + loungePath(), null, MootResponses.MootLoungeUserResponse.class, listener, errorListener);
    }

    public static MootRequest<MootResponses.NullResponse> logout(Listener<MootResponses.NullResponse> listener, MootRequestListener errorListener) {
        return call(POST, "/logout", null, MootResponses.NullResponse.class, listener, errorListener);
    }

    /**
     * gameUserId goes into the path verbatim; characters such as "/" or spaces are not escaped.
     */
    public static MootRequest<MootResponses.NullResponse> requestGlinkUser(String gameUserId,
            Listener<MootResponses.NullResponse> listener, MootRequestListener errorListener) {
        return call(POST, "/glinkUsers/" + gameUserId, null, MootResponses.NullResponse.class, listener, errorListener);
    }
}
