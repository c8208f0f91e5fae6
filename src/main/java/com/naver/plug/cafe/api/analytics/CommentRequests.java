/*
 * Builds comment-box requests to list, create, update and delete comments, and defines the
 * response envelope and models they are parsed into. Every request starts from buildBaseParams.
 * Its objectId ties comments to the configured cafe id and ApiCache's current channel id, so
 * before a channel is resolved it carries -1. Comment2 derives display values on demand and caches
 * some of them: the formatted date, unescaped text, text without mention prefixes, reply page
 * count and member level.
 */
package com.naver.plug.cafe.api.analytics;

import android.text.Html;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.model.Comment;
import com.naver.plug.cafe.util.DateFormatter;
import com.naver.plug.cafe.util.TextFormatter;
import com.naver.plug.core.model.BaseModel;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentRequests {
    private static final int REPLY_LIST = 0;
    private static final String COMMENT_FORMATTING = "@%s %s";

    /**
     * Pages newest first by cursor: -1 asks for the first 20 comments, and any other value passes
     * the last seen comment number as current.
     */
    public static Request<CommentList> listNewComments(int categoryId, int lastCommentNo) {
        Map<String, String> params = buildBaseParams(categoryId);
        params.put("sort", "new");
        params.put("pageSize", String.valueOf(20));
        if (lastCommentNo != -1) {
            params.put("current", String.valueOf(lastCommentNo));
        }
        return ApiRoute.PLUG_API_GW.postRequest(
                "/cbox/v2_neo_list_json.json",
                params,
                CommentList.class);
    }

    /**
     * Replies page oldest first by page number, 20 per page as Comment2.getPageCount assumes; -1
     * for refCommentId leaves out the parent filter.
     */
    public static Request<CommentList> listReplies(int categoryId, int refCommentId, int page) {
        Map<String, String> params = buildBaseParams(categoryId);
        params.put("sort", "old");
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(20));
        if (refCommentId != -1) {
            params.put("parentCommentNo", String.valueOf(refCommentId));
        }
        return ApiRoute.PLUG_API_GW.postRequest(
                "/cbox/v2_neo_list_json.json",
                params,
                CommentList.class);
    }

    public static Request<CommentDetailResponse> deleteComment(int categoryId, CommentList.Comment2 comment) {
        Map<String, String> params = buildBaseParams(categoryId);
        params.put("commentNo", String.valueOf(comment.commentNo));
        params.put("resultType", "comment");
        return ApiRoute.PLUG_API_GW.deleteRequest(
                "/cbox/v2_neo_delete_json.json",
                params,
                CommentDetailResponse.class);
    }

    /**
     * The comment's articleId fills the categoryId slot of the base parameters; a memberLevel of
     * -1 sends no extension.
     */
    public static Request<CommentDetailResponse> saveComment(Comment comment, int memberLevel) {
        Map<String, String> postParams = buildBaseParams(comment.articleId);
        postParams.put("objectUrl", "http://www.portal.example");
        postParams.put("commentType", "txt");
        postParams.put("resultType", "comment");
        if (memberLevel != -1) {
            postParams.put("extension", new CommentList.MemberLevelExtension(memberLevel).toJsonString());
        }
        // With a mention id, contents become "@id text", so mention "u1" and text "hi" give "@u1
        // hi". The nickname is then sent as a mentions[u1] query parameter on the URL, not in the
        // body.
        if (TextUtils.isEmpty(comment.mentionId)) {
            postParams.put("contents", comment.content);
        } else {
            postParams.put("contents", String.format(COMMENT_FORMATTING, comment.mentionId, comment.content));
        }
        if (comment.refCommentId != -1) {
            postParams.put("parentCommentNo", String.valueOf(comment.refCommentId));
        }

        String mentionQueryString = "";
        if (!TextUtils.isEmpty(comment.mentionId)) {
            Map<String, String> queryParams = new HashMap<>();
            queryParams.put("mentions[" + comment.mentionId + "]", comment.mentionNickname);
            mentionQueryString = "?" + RequestHelper.makeQueryString(queryParams);
        }

        // A comment without an id is new; otherwise the existing one is updated
        if (comment.id == -1) {
            return ApiRoute.PLUG_API_GW.deleteRequest(
                    "/cbox/v2_neo_create_json.json" + mentionQueryString,
                    postParams,
                    CommentDetailResponse.class);
        }
        // Updates carry the existing id as commentNo; new comments go to the create endpoint
        // without it.
        postParams.put("commentNo", String.valueOf(comment.id));
        return ApiRoute.PLUG_API_GW.deleteRequest(
                "/cbox/v2_neo_update_json.json" + mentionQueryString,
                postParams,
                CommentDetailResponse.class);
    }

    /**
     * objectId joins the cafe id and the current channel id, so cafe 100 on channel 7 gives
     * "100_7", and "100_-1" while no channel is resolved.
     */
    private static Map<String, String> buildBaseParams(int categoryId) {
        Map<String, String> params = new HashMap<>();
        params.put("lang", RequestHelper.getSystemLangCode());
        params.put("pool", "cbox2");
        params.put("clientType", "app-android");
        params.put("ticket", "glink");
        int cafeId = GlinkSdk.getConfig().plugConfig.cafeId;
        int channelId = ApiCache.getCurrentChannelId();
        params.put("groupId", String.valueOf(cafeId));
        params.put("objectId", cafeId + "_" + channelId);
        params.put("categoryId", String.valueOf(categoryId));
        return params;
    }

    /**
     * Envelope shared by the comment responses; result holds the typed payload.
     */
    public static class ApiResponse<T> extends Response {
        public boolean success;
        public T result;
        public int code;
        public String message;
        public String date;
        public String lang;

        public String getMessage() {
            return message;
        }
    }

    public static class CommentDetailResponse extends ApiResponse<CommentDetailResponse.CommentDetail> {
        public static class CommentDetail {
            public CommentList.Comment2 comment;
            public CommentList.Comment2 parent;
            /**
             * Initialised to an empty count, so the field is non-null unless the parsed data
             * replaces it.
             */
            public CommentList.CommentCount count = CommentList.CommentCount.createDefault();
        }
    }

    public static class CommentList extends ApiResponse<CommentList.CommentPage> {
        public static class CommentPage {
            public PageInfo pageModel;
            public CommentCount count = CommentCount.createDefault();
            public Comment2 parent;
            /**
             * Defaults to an empty immutable list.
             */
            public List<Comment2> commentList = Collections.emptyList();

            /**
             * Returns the number of the last comment, the value listNewComments takes as
             * lastCommentNo. The list must not be empty, because get(-1) throws on an empty list.
             */
            public int getLastCommentNo() {
                return commentList.get(commentList.size() - 1).commentNo;
            }

            /**
             * Without a page model the result is true. A top-level page compares its size with
             * pageSize, so 12 comments with a pageSize of 20 give true. A reply page (parent set)
             * gives true when prevPage is 0.
             */
            public boolean hasNextPage() {
                if (pageModel == null) {
                    return true;
                }
                if (parent == null) {
                    return commentList.size() < pageModel.pageSize;
                } else {
                    return pageModel.prevPage == 0;
                }
            }

            /**
             * Returns a reversed copy and leaves commentList in its original order.
             */
            public List<Comment2> getReversedComments() {
                List<Comment2> comments = new ArrayList<>(commentList);
                Collections.reverse(comments);
                return comments;
            }
        }

        public static class PageInfo {
            public int page;
            /**
             * Package-private; only hasNextPage reads it.
             */
            int pageSize;
            public int prevPage;
        }

        public static class CommentCount {
            public int total;
            public int exposeCount;
            public int comment;
            public int reply;

            public static CommentCount createDefault() {
                return new CommentCount();
            }
        }

        static class MemberLevelExtension extends BaseModel {
            final int cafeMemberLevel;

            MemberLevelExtension(int cafeMemberLevel) {
                this.cafeMemberLevel = cafeMemberLevel;
            }
        }

        public static class Comment2 extends BaseModel {
            public String userIdNo;
            public String userName;
            public String userProfileImage;
            public int commentNo;
            public int parentCommentNo;
            public int replyCount;
            public int status;
            String regTimeGmt;
            String formattedDate;
            int replyLevel;
            public boolean deleted;
            public boolean manager;
            public boolean visible;
            public boolean mine;
            public boolean open;
            public String lang;
            public Map<String, String> mentions = Collections.emptyMap();
            String extension;
            String contents;
            /**
             * The first replies of a root comment, shown under it in the article's list.
             */
            List<Comment2> replyList;

            /**
             * Holds the result of getUnescapedContents after its first call.
             */
            private String unescapeContents;

            /**
             * Formats regTimeGmt on the first call and reuses the result afterwards.
             */
            public String getFormattedDate() {
                if (formattedDate == null) {
                    formattedDate = DateFormatter.formatDate(regTimeGmt);
                }
                return formattedDate;
            }

            public boolean isRootComment() {
                return !isReply();
            }

            public boolean isReply() {
                // Only levels above 1 count as replies, so level 0 and level 1 both read as root
                // comments.
                return replyLevel > 1;
            }

            /**
             * Counts 20-reply pages, rounded up: 41 replies give 2 full pages plus 1, so 3; 0
             * replies give 0.
             */
            public int getPageCount() {
                int count = this.replyCount / 20;
                if (this.replyCount % 20 > 0) {
                    count++;
                }
                return count;
            }

            public String getUnescapedContents() {
                if (unescapeContents == null) {
                    unescapeContents = TextFormatter.unescape(contents);
                }
                return unescapeContents;
            }

            public List<Comment2> getChildren() {
                return replyList == null ? Collections.<Comment2>emptyList() : replyList;
            }

            public String getPlainContents() {
                String mentionExcludedContent = getUnescapedContents();
                for (String mentionPrefix : getMentionPrefixes()) {
                    mentionExcludedContent = mentionExcludedContent.replace(mentionPrefix, "");
                }
                return mentionExcludedContent;
            }

            public List<String> getMentionPrefixes() {
                List<String> prefixes = new ArrayList<>();
                if (hasMentions()) {
                    for (String userId : mentions.keySet()) {
                        prefixes.add("@" + userId + " ");
                    }
                }
                return prefixes;
            }

            boolean hasMentions() {
                return mentions != null && !mentions.isEmpty();
            }

            /**
             * Returns the first key in the map's iteration order, or null when there are no
             * mentions.
             */
            public String getFirstMentionId() {
                if (hasMentions()) {
                    for (String id : mentions.keySet()) {
                        return id;
                    }
                }
                return null;
            }

            public String getFirstMentionNickname() {
                return hasMentions() ? mentions.get(getFirstMentionId()) : null;
            }

            /**
             * The extension is HTML-unescaped with Html.fromHtml and then parsed as the
             * MemberLevelExtension JSON that saveComment sends. Empty input or any exception
             * yields -1.
             */
            public int getMemberLevel() {
                try {
                    String jsonString = TextUtils.isEmpty(extension) ? null : Html.fromHtml(extension).toString();
                    return TextUtils.isEmpty(jsonString) ?
                            -1 :
                            new GsonBuilder().create().fromJson(jsonString, MemberLevelExtension.class).cafeMemberLevel;
                } catch (Exception e) {
                    return -1;
                }
            }
        }
    }
}
