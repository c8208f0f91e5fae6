package com.naver.plug.cafe.api;

import com.naver.plug.cafe.model.Article;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.model.ResponseMetadata;

import java.util.Collections;
import java.util.List;

/**
 * Replies of the cafe and plug API routes (CafeApi, CafeRequests). Field names are the JSON keys.
 */
public class Responses {

    /**
     * The current channel: its board settings and feature flags. A menu id of -1 means that board
     * is not configured.
     */
    public static class ArticleMenuInfo extends Response {
        public int channelId = -1;
        public LangCode langCode;
        public int noticeMenuId = -1;
        public int eventMenuId = -1;
        public int tipMenuId = -1;
        public boolean hasNewNoticeArticle;
        public boolean hasNewEventArticle;
        public long noticeUpdateTimestamp;
        public long eventUpdateTimestamp;
        public boolean popularArticle;
        public String cafeType;
        public boolean live;
        public boolean liveAuthority;
        private boolean isEmpty;
        private boolean isPrivate;

        public LangCode getLangCode() {
            return langCode;
        }

        /**
         * True when the channel holds no article yet.
         */
        public boolean isEmpty() {
            return isEmpty;
        }

        public boolean isPrivate() {
            return isPrivate;
        }

        public static class LangCode {
            public String code;

            public String getCode() {
                return code;
            }
        }
    }

    public static class ArticleListResponse extends Response {
        public Menu menu;
        public List<Article> notices;
        public List<Article> articles = Collections.emptyList();
        public Metadata metadata;

        /**
         * isLast ends cursor paging (lastArticleId); isLastPage ends page-numbered search results.
         */
        public static class Metadata extends ResponseMetadata {
            public boolean isLast;
            public boolean isLastPage;
            public int lastArticleId;
        }
    }

    public static class MenusResponse extends Response {
        public List<Menu> menus = Collections.emptyList();
        public Metadata metadata;

        /**
         * Display names of the synthetic "all" menus.
         */
        public static class Metadata extends ResponseMetadata {
            public String allPosts;
            public String allPhotos;
            public String allVideos;
        }
    }

    /**
     * Outcome of an action (delete, report, statistics, streaming control).
     */
    public static class StreamControlResponse extends Response {
        public boolean success;
        public String message;

        public String getMessage() {
            return message;
        }
    }

    public static class ResultResponse extends StreamControlResponse {
    }

    public static class ReportResponse extends StreamControlResponse {
    }

    public static class EmptyResponse extends Response {
    }

    public static class TranslationResponse extends Response {
        public String result;
    }

    public static class VideoEncodingResponse extends Response {
        public boolean isEncodingComplete;
        public String playUrl;
    }

    public static class MemberProfile extends Response {
        public String memberId;
        public String nickname;
        public String profileImage;
        public String memberLevelName;
        public int visitCount;
        public boolean live;
        public Count count = new Count();

        public static class Count {
            public int write;
            public int comment;
            public int like;
            public int live;
        }
    }

    public static class ProfileArticles extends Response {
        public List<Article> articles = Collections.emptyList();
        public Metadata metadata;

        /**
         * nextOffset is -1 after the last page.
         */
        public static class Metadata extends ResponseMetadata {
            public boolean isLastPage;
            public boolean lastPage;
            public int nextOffset = -1;
            public int totalCount;
        }
    }

    /**
     * messageCode is 200 for an available nickname and 400 for a taken one.
     */
    public static class NicknameCheck extends Response {
        public boolean available;
        public int messageCode;
    }

    public static class JoinResult extends Response {
    }

    public static class CafeInfo extends Response {
        public String cafeName;
        public String cafeUrl;
        public String desc;
        public String iconImageUrl;
        public String topCoverImageUrl;
        public int memberCount;
        public int todayVisitCount;
        public int articleCount;
        public List<Manager> managers;

        public static class Manager {
            public String nickname;
        }
    }

    public static class AttachAuthResponse extends Response {
        public String key;
    }

    /**
     * key names the upload session; index is the next free slot in it.
     */
    public static class PhotoUploadKeyResponse extends Response {
        public String key;
        public int index;
    }

    /**
     * layout picks the arrangement: 1 and 101 a full-size pager, 2, 102 and 103 a main banner
     * above a list.
     */
    public static class BannersResponse extends Response {
        public int layout;
        public List<HomeBanner> mains = Collections.emptyList();
        public List<HomeBanner> banners = Collections.emptyList();

        public static class HomeBanner {
            public String imageUrl;
            public boolean movie;
            /**
             * The article the banner leads to; 0 for none.
             */
            public int articleId;
            /**
             * Position across mains and banners, set by the list that shows them.
             */
            public transient int index;

            public boolean isMovie() {
                return movie;
            }
        }
    }

    public static class CommentWriteResponse extends Response {
    }

    public static class CommentsResponse extends Response {
    }

    public static class DeleteCommentResponse extends Response {
    }

    public static class SaveArticleResponse extends Response {
    }

    public static class ArticleFormResponse extends Response {
    }

    public static class ArticleMetadataResponse extends Response {
    }

    public static class LikesResponse extends Response {
    }

    /**
     * An image uploaded for an article (WriteActivity).
     */
    public static class AttachImageResponse extends Response {
        public String url;
        public int width;
        public int height;
    }

    /**
     * A video uploaded for an article: its id and logo (thumbnail) image (WriteActivity).
     */
    public static class AttachMovieResponse extends Response {
        public String vid;
        public String logoImage;
    }
}
