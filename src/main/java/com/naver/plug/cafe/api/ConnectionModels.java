package com.naver.plug.cafe.api;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.naver.plug.cafe.ui.write.model.Content;
import com.naver.plug.core.api.Response;

import java.util.Collections;
import java.util.List;

/**
 * Replies of the plug article, like, connections and photo upload calls.
 */
public class ConnectionModels {

    /**
     * An article body: a subject and its blocks. The translate call returns this alone.
     */
    public static class ArticleDraft extends Response {
        public String subject;
        /**
         * The blocks as sent (a JSON array of typed blocks); getContents reads them once.
         */
        private JsonElement contents;
        private transient List<Content> contentList;

        public List<Content> getContents() {
            if (contentList == null) {
                List<Content> list = contents == null ? null
                        : Content.GSON.<List<Content>>fromJson(contents, new TypeToken<List<Content>>() {}.getType());
                contentList = list == null ? Collections.<Content>emptyList() : list;
            }
            return contentList;
        }
    }

    /**
     * An article with its writer, menu and the reader's permissions.
     */
    public static class Article2 extends ArticleDraft {
        public int articleId;
        public int menuId;
        public String menuName;
        public String writerId;
        public String writerNickname;
        public String writerProfileImageUrl;
        public int writerMemberLevel;
        public String writerMemberTypeName;
        public String writeDateTime;
        public int readCount;
        public String linkUrl;
        public boolean isWriter;
        public boolean isLikeable;
        public String likeAuthDesc;
        public boolean isCommentWritable;
        public String commentAuthDesc;
        public int cafeMemberLevel = -1;
    }

    /**
     * The like state of one contents id. guestToken and timestamp go back with the next action.
     */
    public static class LikeStatusResponse extends Response {
        public String contentsId;
        public int count;
        public boolean isReacted;
        public String guestToken;
        public String timestamp;

        public int getCount() {
            return count;
        }

        public boolean isReacted() {
            return isReacted;
        }
    }

    public static class LikeActionResponse extends Response {
        public String contentsId;
        public int count;
        public boolean isReacted;
    }

    /**
     * optional.apis.video lists the video upload hosts.
     */
    public static class ConnectionsResponse extends Response {
        public Optional optional;

        public static class Optional {
            public Apis apis;
        }

        public static class Apis {
            public List<String> video;
        }
    }

    /**
     * The photo upload server's XML reply, read by ImageInfoParser. animatedCnt is above 0 for an
     * animated image.
     */
    public static class UploadResponse extends Response {
        public int index;
        public String url;
        public String path;
        public String fileName;
        public int width;
        public int height;
        public String colorSpace;
        public int fileSize;
        public String thumbnail;
        public int animatedCnt;
    }
}
