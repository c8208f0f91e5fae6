/*
 * Holds one comment or reply on a lounge post, with its author and mention target as
 * LoungeUserProfile objects. It flattens to an Android Parcel, and copyComment reuses that same
 * write-then-read path to make a detached copy. The display getters derive names, titles and image
 * urls from the author, with null or empty fallbacks. isMine compares the author's number with the
 * LoginSession user number.
 */
package com.naver.plug.moot.model.comment;

import android.os.Parcel;
import android.os.Parcelable;

import com.naver.plug.cafe.util.DateFormatter;
import com.naver.plug.moot.login.LoginSession;
import com.naver.plug.moot.model.User.LoungeUserProfile;

/**
 * A comment on a lounge post, or a reply to one (depth above 1). A comment with no number yet is a
 * new one being written.
 */
public class Comment implements Parcelable {
    private long loungeNo;
    private long boardNo;
    private long postNo;
    /**
     * Boxed so that null can mark a comment not yet saved; isNewComment tests exactly that.
     */
    private Long commentNo;
    private String text;
    /**
     * Starts at 1, a top-level comment; isReply is true only when depth is above 1.
     */
    private long depth = 1;
    private int replyCount;
    /**
     * Stays -1 until setMentionCommentNo or a parcel gives it another value.
     */
    private long mentionCommentNo = -1;
    private LoungeUserProfile mentionCommentAuthor;
    private LoungeUserProfile author;
    private boolean deleted;
    private boolean forcedDeletion;
    private boolean userDeletion;
    private int cafeMemberLevel;
    private long createdAt;
    private Image image;

    public Comment(long loungeNo, long boardNo, long postNo) {
        this.loungeNo = loungeNo;
        this.boardNo = boardNo;
        this.postNo = postNo;
    }

    protected Comment(Parcel in) {
        loungeNo = in.readLong();
        boardNo = in.readLong();
        postNo = in.readLong();
        // A flag int comes first: 0 means null and no long follows, 1 means a long follows. For
        // example, commentNo 42 is written as 1 then 42, and null is written as a lone 0; this
        // read must match the write order.
        commentNo = in.readInt() != 0 ? in.readLong() : null;
        text = in.readString();
        depth = in.readLong();
        replyCount = in.readInt();
        mentionCommentNo = in.readLong();
        // Uses the profile class's loader so the profile can be rebuilt through its CREATOR; a
        // profile written as null reads back as null.
        mentionCommentAuthor = in.readParcelable(LoungeUserProfile.class.getClassLoader());
        author = in.readParcelable(LoungeUserProfile.class.getClassLoader());
        deleted = in.readInt() != 0;
        forcedDeletion = in.readInt() != 0;
        userDeletion = in.readInt() != 0;
        cafeMemberLevel = in.readInt();
        createdAt = in.readLong();
        // Image is not Parcelable, so it travels as a flag and then two strings. Java evaluates
        // the arguments left to right, so url is read before type, in the same order they are
        // written.
        if (in.readInt() != 0) {
            image = new Image(in.readString(), in.readString());
        }
    }

    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

    /**
     * The field order here must mirror the Parcel constructor one for one, including the flag ints
     * before commentNo and image.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(loungeNo);
        dest.writeLong(boardNo);
        dest.writeLong(postNo);
        dest.writeInt(commentNo != null ? 1 : 0);
        if (commentNo != null) {
            dest.writeLong(commentNo);
        }
        dest.writeString(text);
        dest.writeLong(depth);
        dest.writeInt(replyCount);
        dest.writeLong(mentionCommentNo);
        dest.writeParcelable(mentionCommentAuthor, flags);
        dest.writeParcelable(author, flags);
        dest.writeInt(deleted ? 1 : 0);
        dest.writeInt(forcedDeletion ? 1 : 0);
        dest.writeInt(userDeletion ? 1 : 0);
        dest.writeInt(cafeMemberLevel);
        dest.writeLong(createdAt);
        dest.writeInt(image != null ? 1 : 0);
        if (image != null) {
            dest.writeString(image.imageUrl);
            dest.writeString(image.imageType);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A copy through a parcel, so editing the copy leaves this comment untouched.
     */
    public Comment copyComment() {
        // Writes into a pooled parcel, then rewinds to position 0 so the constructor reads from
        // the start. The profiles and image are rebuilt from the parcel too, so the copy shares no
        // mutable objects with this comment. The finally block returns the parcel to the pool even
        // if reading throws.
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return new Comment(parcel);
        } finally {
            parcel.recycle();
        }
    }

    public long getLoungeNo() {
        return loungeNo;
    }

    public long getBoardNo() {
        return boardNo;
    }

    public long getPostNo() {
        return postNo;
    }

    public Long getCommentNo() {
        return commentNo;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isNewComment() {
        return commentNo == null;
    }

    public long getMentionCommentNo() {
        return mentionCommentNo;
    }

    public void setMentionCommentNo(long mentionCommentNo) {
        this.mentionCommentNo = mentionCommentNo;
    }

    public LoungeUserProfile getMentionCommentAuthor() {
        return mentionCommentAuthor;
    }

    public boolean isMine() {
        // False when there is no author; otherwise the author's number must equal the session user
        // number.
        return author != null && LoginSession.getUserNo() == author.getUserNo();
    }

    public boolean isReply() {
        return depth > 1;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public long getDepth() {
        return depth;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isForcedDeletion() {
        return forcedDeletion;
    }

    public boolean isUserDeletion() {
        return userDeletion;
    }

    public void setUserDeletion(boolean userDeletion) {
        this.userDeletion = userDeletion;
    }

    public LoungeUserProfile getAuthor() {
        return author;
    }

    public String getAuthorProfileImage() {
        return author == null ? null : author.getProfileImageUrl();
    }

    public String getUserIdNo() {
        // Gives the author's number as text, or null when there is no author.
        return author == null ? null : String.valueOf(author.getUserNo());
    }

    public String getUserName() {
        return author == null ? null : author.getUserName();
    }

    public String getUserTitle() {
        // Returns "" rather than null when there is no author or no title, unlike getUserName,
        // which returns null.
        return author == null || author.getUserTitle() == null ? "" : author.getUserTitle();
    }

    public int getCafeMemberLevel() {
        return cafeMemberLevel;
    }

    public String getFormattedDate() {
        // Passes createdAt unchanged to DateFormatter.format.
        return DateFormatter.format(createdAt);
    }

    public Image getImage() {
        return image;
    }

    /**
     * An image attached to a comment; its type is "MEME" for memes.
     */
    public static class Image {
        private String imageUrl;
        private String imageType;

        public Image(String imageUrl, String imageType) {
            this.imageUrl = imageUrl;
            this.imageType = imageType;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getImageType() {
            return imageType;
        }
    }
}
