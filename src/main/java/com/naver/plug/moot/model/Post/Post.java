/*
 * Models a lounge post and its ordered contents for reading from and writing to JSON. Each Content
 * holds a type and an untyped payload; when contents are read through PostDeserializer, create
 * picks the Content subclass and payloadClass picks the payload class from the type, so PHOTO,
 * GIPHY and MEME payloads become Photo, VIDEO a Video, and the rest Text, Poll or Snippet. The
 * photo and video subclasses only narrow getContent by a cast. Photo and Video carry a transient
 * local flag that marks a device file until setImageUrl records the uploaded url, and Poll keeps
 * the reader's votes as a list of subject numbers toggled in place.
 */
package com.naver.plug.moot.model.Post;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.naver.plug.moot.model.User.LoungeUserProfile;
import com.naver.plug.moot.model.comment.PhotoMetadata;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A lounge post: its keys, author, counters and an ordered list of contents (text, photos, videos,
 * polls, link snippets).
 */
public class Post {
    private long postNo;
    private long boardNo;
    private long loungeNo;
    private String title;
    private String boardName;
    private LoungeUserProfile author;
    private long createdAt;
    private int readCount;
    private int commentCount;
    private int likeCount;
    private String shareUrl;
    /**
     * Null when the body has no contents, since getContents hands the field back unchanged.
     */
    private List<Content> contents;
    private Viewer viewer;

    public long getPostNo() {
        return postNo;
    }

    public void setPostNo(long postNo) {
        this.postNo = postNo;
    }

    public long getBoardNo() {
        return boardNo;
    }

    public void setBoardNo(long boardNo) {
        this.boardNo = boardNo;
    }

    public long getLoungeNo() {
        return loungeNo;
    }

    public void setLoungeNo(long loungeNo) {
        this.loungeNo = loungeNo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBoardName() {
        return boardName;
    }

    public LoungeUserProfile getAuthor() {
        return author;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public int getReadCount() {
        return readCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    /**
     * The only counter with a setter; readCount and likeCount can only come from the JSON.
     */
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public List<Content> getContents() {
        return contents;
    }

    /**
     * Stores the given list itself, not a copy, so later changes to that list show in the post.
     */
    public void setContents(List<Content> contents) {
        this.contents = contents;
    }

    public Viewer getViewer() {
        return viewer;
    }

    /**
     * What the signed-in reader did to this post.
     */
    public static class Viewer {
        public enum EMOTION {LIKE}

        /**
         * Null when the field is absent from the body; LIKE is the only value the enum offers.
         */
        private EMOTION emotion;

        public EMOTION getEmotion() {
            return emotion;
        }
    }

    /**
     * One block of a post. Its payload type depends on the content type; see the nested payloads.
     */
    public static class Content {
        public enum TYPE {TEXT, PHOTO, GIPHY, MEME, VIDEO, POLL, SNIPPET, UNKNOWN}

        /**
         * Package-private so PostDeserializer and the typed subclasses can set and read these
         * fields directly.
         */
        long contentNo;
        TYPE contentType;
        /**
         * When read through PostDeserializer its class follows payloadClass(contentType): Text,
         * Photo, Video, Poll or Snippet, or null for UNKNOWN.
         */
        Object content;

        public Content() {
        }

        /**
         * Nothing here checks that the payload matches payloadClass(contentType); the caller keeps
         * type and payload in step.
         */
        public Content(TYPE contentType, Object content) {
            this.contentType = contentType;
            this.content = content;
        }

        public long getContentNo() {
            return contentNo;
        }

        public TYPE getContentType() {
            return contentType;
        }

        public Object getContent() {
            return content;
        }

        @Override
        public String toString() {
            return "Content{" + contentNo + ", " + contentType + "}";
        }

        /**
         * Maps a content type to the class its payload is read into; the three image kinds share
         * Photo, and UNKNOWN falls to the default branch and gives null, so the deserializer
         * leaves the payload unset. A null type would throw, as any switch on a null enum does.
         */
        static Class<?> payloadClass(TYPE type) {
            switch (type) {
                case TEXT:
                    return Text.class;
                case PHOTO:
                case GIPHY:
                case MEME:
                    return Photo.class;
                case VIDEO:
                    return Video.class;
                case POLL:
                    return Poll.class;
                case SNIPPET:
                    return Snippet.class;
                default:
                    return null;
            }
        }

        /**
         * Picks the subclass so getContent is already typed for photo, giphy, meme and video;
         * TEXT, POLL, SNIPPET and UNKNOWN get a plain Content whose getContent returns Object. The
         * returned object has no type yet, so the caller must set contentType.
         */
        static Content create(TYPE type) {
            switch (type) {
                case PHOTO:
                    return new PhotoContent();
                case GIPHY:
                    return new GiphyContent();
                case MEME:
                    return new MemeContent();
                case VIDEO:
                    return new VideoContent();
                default:
                    return new Content();
            }
        }

        public static class Text {
            private String text;

            public Text(String text) {
                this.text = text;
            }

            public String getText() {
                return text;
            }
        }

        /**
         * A photo (also a giphy or meme image). A photo picked on the device holds its local path
         * as image url and is new until the uploaded url replaces it.
         */
        public static class Photo {
            private String imageUrl;
            private PhotoMetadata metadata;
            /**
             * Being transient keeps the flag out of the JSON both ways, so a Photo read from the
             * server is never new.
             */
            private transient boolean local;

            public Photo() {
            }

            /**
             * Marks a device file: imageUrl holds the local path until setImageUrl stores the
             * uploaded url and clears the flag.
             */
            public Photo(String localPath) {
                this.imageUrl = localPath;
                this.local = true;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            /**
             * Clears local on every call, so setting any url, even null, makes isNew false.
             */
            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
                this.local = false;
            }

            public PhotoMetadata getMetadata() {
                return metadata;
            }

            public void setMetadata(PhotoMetadata metadata) {
                this.metadata = metadata;
            }

            public boolean isNew() {
                return local;
            }

            @Override
            public String toString() {
                return "Photo{" + imageUrl + "}";
            }
        }

        /**
         * A video: its id once uploaded, and its cover image url (the local file path while new).
         */
        public static class Video {
            private String videoId;
            private String imageUrl;
            private PhotoMetadata metadata;
            private transient boolean local;

            public Video() {
            }

            /**
             * Starts with no video id; the local path goes into imageUrl and the video counts as
             * new.
             */
            public Video(String localPath) {
                this.imageUrl = localPath;
                this.local = true;
            }

            public String getVideoId() {
                return videoId;
            }

            /**
             * Leaves local untouched; only setImageUrl makes the video stop being new.
             */
            public void setVideoId(String videoId) {
                this.videoId = videoId;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
                this.local = false;
            }

            public void setMetadata(PhotoMetadata metadata) {
                this.metadata = metadata;
            }

            public boolean isNew() {
                return local;
            }
        }

        public static class Poll {
            private String title;
            private List<Subject> subjects;
            private List<Long> myVotes;

            public String getTitle() {
                return title;
            }

            public List<Subject> getSubjects() {
                // Never returns null: a missing list yields a fresh empty list that is not kept,
                // so adding to it changes nothing in the poll.
                return subjects == null ? new ArrayList<Subject>() : subjects;
            }

            public boolean isMyVote(long subjectNo) {
                // False when the reader has no votes recorded; contains matches subjectNo boxed as
                // a Long against the stored values.
                return myVotes != null && myVotes.contains(subjectNo);
            }

            /**
             * Adds the subject to the reader's votes, or removes it when already voted.
             */
            public void toggleMyVote(long subjectNo) {
                // Created on the first toggle so a poll read without myVotes can still record
                // votes.
                if (myVotes == null) {
                    myVotes = new ArrayList<>();
                }
                // Removes the boxed Long by value; when nothing was removed the subject is added,
                // so votes [3] toggled with 3 become [], and toggled then with 7 become [7].
                if (!myVotes.remove(Long.valueOf(subjectNo))) {
                    myVotes.add(subjectNo);
                }
            }

            public static class Subject {
                private long subjectNo;
                private String text;
                private int voteCount;

                public long getSubjectNo() {
                    return subjectNo;
                }

                public String getText() {
                    return text;
                }

                public int getVoteCount() {
                    return voteCount;
                }

                public void setVoteCount(int voteCount) {
                    this.voteCount = voteCount;
                }
            }
        }

        public static class Snippet {
            private String url;
            private String image;
            private String title;
            private String description;
            private String domain;

            public String getUrl() {
                return url;
            }

            public String getImage() {
                return image;
            }

            public String getTitle() {
                return title;
            }

            public String getDescription() {
                return description;
            }

            public String getDomain() {
                return domain;
            }
        }
    }

    /**
     * getContent casts the payload, so a payload that is not a Photo throws ClassCastException on
     * read; the no-argument constructor leaves type and payload for the deserializer to fill.
     */
    public static class PhotoContent extends Content {
        public PhotoContent() {
        }

        public PhotoContent(Photo photo) {
            super(TYPE.PHOTO, photo);
        }

        @Override
        public Photo getContent() {
            return (Photo) content;
        }
    }

    /**
     * Has only the implicit constructor, so its type and Photo payload are set by PostDeserializer
     * after create builds it.
     */
    public static class GiphyContent extends Content {
        @Override
        public Photo getContent() {
            return (Photo) content;
        }
    }

    public static class MemeContent extends Content {
        @Override
        public Photo getContent() {
            return (Photo) content;
        }
    }

    public static class VideoContent extends Content {
        public VideoContent() {
        }

        public VideoContent(Video video) {
            super(TYPE.VIDEO, video);
        }

        @Override
        public Video getContent() {
            return (Video) content;
        }
    }

    /**
     * Reads and writes a content as {"contentNo", "contentType", "content"}, the payload typed by
     * its content type. Unknown types keep no payload.
     */
    public static class PostDeserializer implements JsonDeserializer<Content>, JsonSerializer<Content> {
        @Override
        public Content deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // getAsJsonObject throws when the element is not an object, such as a JSON array or
            // null.
            JsonObject object = json.getAsJsonObject();
            // A missing type, or any name the enum lacks, falls to UNKNOWN instead of failing the
            // whole post, e.g. "STICKER" gives UNKNOWN with no payload.
            Content.TYPE type = Content.TYPE.UNKNOWN;
            if (object.has("contentType")) {
                try {
                    type = Content.TYPE.valueOf(object.get("contentType").getAsString());
                } catch (IllegalArgumentException e) {
                    type = Content.TYPE.UNKNOWN;
                }
            }
            Content content = Content.create(type);
            // create leaves the type unset, so it is set here for every content, UNKNOWN included.
            content.contentType = type;
            if (object.has("contentNo")) {
                // An absent contentNo stays 0.
                content.contentNo = object.get("contentNo").getAsLong();
            }
            Class<?> payload = Content.payloadClass(type);
            // A payload is read only for a known type that has a content member; otherwise content
            // stays null.
            if (payload != null && object.has("content")) {
                // Reads the payload with the same deserialization context, so nested objects such
                // as PhotoMetadata follow its rules.
                content.content = context.deserialize(object.get("content"), payload);
            }
            return content;
        }

        @Override
        public JsonElement serialize(Content src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject object = new JsonObject();
            // Always written, 0 when the number was never set, as for contents built with the
            // two-argument constructor.
            object.addProperty("contentNo", src.contentNo);
            // A null type or payload is left out rather than written as a JSON null.
            if (src.contentType != null) {
                object.addProperty("contentType", src.contentType.name());
            }
            if (src.content != null) {
                // Serializes by the payload's runtime class, so a Photo or Video is written with
                // its own fields, without the transient local flag.
                object.add("content", context.serialize(src.content));
            }
            return object;
        }
    }

}
