/*
 * Holds one lounge member's number, name, title, level, level-display flag and profile image url,
 * and carries them across an Android Parcel. The Parcel constructor reads the fields in exactly
 * the order writeToParcel writes them. Any new field must therefore go at the same position in
 * both methods, or every later field reads back shifted.
 */
package com.naver.plug.moot.model.User;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A lounge member as shown beside posts and comments.
 */
public class LoungeUserProfile implements Parcelable {
    private long userNo;
    private String userName;
    private String userTitle;
    private int level;
    private boolean displayLevel;
    private String profileImageUrl;

    /**
     * Leaves every field at its default: 0, null or false.
     */
    public LoungeUserProfile() {
    }

    protected LoungeUserProfile(Parcel in) {
        userNo = in.readLong();
        userName = in.readString();
        userTitle = in.readString();
        level = in.readInt();
        // The flag travels as an int written as 1 or 0, so any nonzero value reads back as true.
        displayLevel = in.readInt() != 0;
        profileImageUrl = in.readString();
    }

    /**
     * Rebuilds profiles from a parcel; Comment's Parcel constructor reaches it through
     * readParcelable for the author and the mention author.
     */
    public static final Creator<LoungeUserProfile> CREATOR = new Creator<LoungeUserProfile>() {
        @Override
        public LoungeUserProfile createFromParcel(Parcel in) {
            return new LoungeUserProfile(in);
        }

        @Override
        public LoungeUserProfile[] newArray(int size) {
            return new LoungeUserProfile[size];
        }
    };

    public long getUserNo() {
        return userNo;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserTitle() {
        return userTitle;
    }

    public int getLevel() {
        return level;
    }

    public boolean isDisplayLevel() {
        return displayLevel;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userNo);
        dest.writeString(userName);
        dest.writeString(userTitle);
        dest.writeInt(level);
        dest.writeInt(displayLevel ? 1 : 0);
        dest.writeString(profileImageUrl);
    }
}
