/*
 * Carries one streaming chat message. Its kind is stored as the raw code string and turned into a
 * MessageType only on read. The message can be written to and restored from a Parcel, and copy
 * builds a field-by-field duplicate.
 */
package com.naver.plug.cafe.api.streaming;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.naver.plug.core.api.Response;

@Keep
public class ChattingMessage extends Response implements Parcelable {

    @Keep
    public enum MessageType {
        UNKNOWN("unknown"),

        TEXT("text"),
        REACTION("reaction");

        public final String code;

        MessageType(String code) {
            this.code = code;
        }

        /**
         * Compares codes exactly. An unmatched or null code returns UNKNOWN, so from("image")
         * gives UNKNOWN.
         */
        public static MessageType from(String code) {
            for (MessageType type : values()) {
                if (type.code.equals(code)) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }

    public String profileImageUrl;
    /**
     * Kept as the raw string, so an unrecognized code passes through copy and parceling unchanged;
     * getType maps it on each call.
     */
    private String streamingMessageType;
    public String nickName;
    public String contents;

    public String streamingMessageId;

    public boolean own;

    public String userId;

    public boolean deleted;

    public ChattingMessage() {

    }

    /**
     * A new text message; the sender's fields are filled in by the caller.
     */
    public static ChattingMessage text(String contents) {
        ChattingMessage message = new ChattingMessage();
        message.streamingMessageType = MessageType.TEXT.code;
        message.contents = contents;
        return message;
    }

    /**
     * Copies the sender, type, contents, id and own flag. All of these are strings or booleans, so
     * the copy shares no mutable state with the original.
     */
    public ChattingMessage copy() {
        ChattingMessage copy = new ChattingMessage();
        copy.profileImageUrl = profileImageUrl;
        copy.streamingMessageType = streamingMessageType;
        copy.nickName = nickName;
        copy.contents = contents;
        copy.streamingMessageId = streamingMessageId;
        copy.own = own;
        copy.userId = userId;
        return copy;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, with contents last. Changing
     * the order on one side without the other shifts every later field.
     */
    protected ChattingMessage(Parcel in) {
        profileImageUrl = in.readString();
        streamingMessageType = in.readString();
        nickName = in.readString();
        streamingMessageId = in.readString();
        own = in.readByte() != 0;
        userId = in.readString();
        contents = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(profileImageUrl);
        dest.writeString(streamingMessageType);
        dest.writeString(nickName);
        dest.writeString(streamingMessageId);
        // own travels as one byte, 1 for true, and is read back as true for any non-zero value.
        dest.writeByte((byte) (own ? 1 : 0));
        dest.writeString(userId);
        dest.writeString(contents);
    }

    public static final Creator<ChattingMessage> CREATOR = new Creator<ChattingMessage>() {
        @Override
        public ChattingMessage createFromParcel(Parcel in) {
            return new ChattingMessage(in);
        }

        @Override
        public ChattingMessage[] newArray(int size) {
            return new ChattingMessage[size];
        }
    };

    public MessageType getType() {
        return MessageType.from(streamingMessageType);
    }
}
