/*
 * Groups the response bodies of the lounge calls, each a Response subclass whose fields are filled
 * from the JSON of the reply. Most wrap their payload in a data field, and the list responses add
 * a Paging with the cursor parameters of the neighbouring pages. MootCommunityInfo adds helpers
 * that tolerate a partly empty body, so screens can read its boards and lounges without checking
 * each level for null themselves.
 */
package com.naver.plug.moot.api.response;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.core.api.Response;
import com.naver.plug.moot.model.Paging;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.model.lounge.Board;
import com.naver.plug.moot.model.lounge.Lounge;

import java.util.ArrayList;
import java.util.List;

/**
 * Response bodies of the moot (lounge) server, read by Gson from the JSON of each call.
 */
public class MootResponses {

    /** A call whose body is not read. */
    public static class NullResponse extends Response {
    }

    public static class MootBoardPostResponse extends Response {
        public Post data;
    }

    /**
     * One page of posts; paging carries the parameters for loading the next or previous page, a
     * null map meaning there is no such page.
     */
    public static class MootBoardPostsResponse extends Response {
        public List<Post> data;
        public Paging paging;
    }

    public static class MootBoardPostCommentsResponse extends Response {
        public List<Comment> data;
        public Paging paging;
    }

    public static class MootCommentPostResponse extends Response {
        public Comment data;
    }

    /**
     * Keys locating a post (lounge, board and post number), reached as data.getPostKey(); data or
     * the key is null when the body lacks them.
     */
    public static class MootPostingResult extends Response {
        public Data data;

        public static class Data {
            private PostKey postKey;

            public PostKey getPostKey() {
                return postKey;
            }
        }

        public static class PostKey {
            private long loungeNo;
            private long boardNo;
            private long postNo;

            public long getLoungeNo() {
                return loungeNo;
            }

            public long getBoardNo() {
                return boardNo;
            }

            public long getPostNo() {
                return postNo;
            }
        }
    }

    /**
     * Key of an upload session on the photo server; index numbers the files sent with it.
     */
    public static class MootPhotoUploadKeyResponse extends Response {
        public String key;
        public int index;
    }

    public static class MootVideoToken extends Response {
        public Data data;

        public static class Data {
            private String version;
            private String token;

            public String getVersion() {
                return version;
            }

            public String getToken() {
                return token;
            }
        }
    }

    public static class MootVideoPlayKey extends Response {
        public Data data;

        public static class Data {
            private String key;

            public String getKey() {
                return key;
            }
        }
    }

    public static class MootTranslatePost extends Response {
        public Post data;
    }

    public static class MootTranslateText extends Response {
        public String data;
    }

    public static class MootMediaResponse extends Response {
        public List<Data> data;
        public Paging paging;

        /**
         * One media item: a post photo or a post video.
         */
        public static class Data {
            public long mediaNo;
            public long postNo;
            public PostMedia postImage;
            public PostMedia postVideo;

            /**
             * Items are equal when their media numbers match, whatever their post number or
             * payloads, so removal or set lookup treats two copies of the same mediaNo as one
             * item.
             */
            @Override
            public boolean equals(Object o) {
                return o instanceof Data && ((Data) o).mediaNo == mediaNo;
            }

            @Override
            public int hashCode() {
                // Folds the 64-bit mediaNo into an int the way Long.hashCode does, e.g. mediaNo 5
                // gives 5 ^ 0 = 5, so equal items always share a hash code as equals requires.
                return (int) (mediaNo ^ (mediaNo >>> 32));
            }
        }

        public static class PostMedia {
            public Media content;
        }

        public static class Media {
            public String imageUrl;
            public String videoId;
        }
    }

    /**
     * The community: its lounges and the details (boards, special boards, news) of the requested
     * lounge.
     */
    public static class MootCommunityInfo extends Response {
        public Data data;

        public static class Data {
            public List<Lounge> lounges;
            public LoungeDetail loungeDetail;
        }

        public static class LoungeDetail {
            public BoardInfo boardInfo;
            public News news;
            public List<Board> boards;
        }

        public static class BoardInfo {
            public long noticeBoardNo;
            public long eventBoardNo;
            public long tipBoardNo;
        }

        public static class News {
            public boolean hasNewNoticePost;
            public boolean hasNewEventPost;
        }

        /**
         * True when the lounge has boards to list and to write in.
         */
        public boolean checkBoardsValidation() {
            // Goes through getBoards, so a missing data, lounge detail or board list counts as no
            // boards and gives false.
            return !getBoards().isEmpty();
        }

        public List<Board> getBoards() {
            // Any missing level yields a fresh empty list, never null; otherwise the response's
            // own list is returned, so changes to it change the response, while changes to the
            // empty list are lost.
            if (data == null || data.loungeDetail == null || data.loungeDetail.boards == null) {
                return new ArrayList<>();
            }
            return data.loungeDetail.boards;
        }

        /**
         * Linear search of the lounges by number; the first match wins, and null comes back when
         * data or the list is missing or no lounge matches.
         */
        public Lounge getLoungeWithLoungeNo(int loungeNo) {
            if (data != null && data.lounges != null) {
                for (Lounge lounge : data.lounges) {
                    if (lounge.loungeNo == loungeNo) {
                        return lounge;
                    }
                }
            }
            return null;
        }

        /**
         * The first lounge of the community.
         */
        public Lounge getDefaultLounge() {
            // Null when the lounge list is missing or empty, so callers must check the result
            // before use.
            return data == null || data.lounges == null || data.lounges.isEmpty() ? null : data.lounges.get(0);
        }
    }

    public static class MootBannerResponse extends Response {
        public Responses.BannersResponse data;
    }

    public static class MootLoungesResponse extends Response {
        public List<Lounge> data;
    }

    public static class MootLoungeResponse extends Response {
        public Data data;

        public static class Data {
            public String iconUrl;
            public String coverUrl;
            public String loungeName;
            public String loungeDescription;
            public String shareUrl;
        }
    }

    public static class MootLoungeUserResponse extends Response {
        public Data data;

        public static class Data {
            public long userNo;
            public String currentUserName;
            public boolean displayLevel;
            public int level;
            public String userTitle;
            public String currentImageUrl;
            public int postCount;
            public int commentPostCount;
            public int likePostCount;
        }
    }

    /**
     * The boards the user may write in.
     */
    public static class MootBoards extends Response {
        public List<Board> data;
    }
}
