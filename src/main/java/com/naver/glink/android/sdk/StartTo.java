/*
 * Describes a launch target through static factories, each fixing the type and tab and leaving
 * unused fields at -1 or null. The class is Parcelable so it can travel in fragment arguments.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.naver.glink.android.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.naver.plug.cafe.ui.navigation.TabItem;
import com.naver.plug.cafe.ui.write.model.WritingArticle;

/**
 * Where the SDK opens: the tab to select and the screen to open in it. Travels in the fragments'
 * arguments under "com.naver.glink.ARG_START_TO".
 */
public class StartTo implements Parcelable {
    /**
     * Type is parcelled by ordinal, so reordering or inserting constants changes how an already
     * written value reads back.
     */
    public enum Type {
        HOME, ARTICLE, WRITE, MENU, ALL_VIDEOS, ALL_IMAGES
    }

    public final Type type;
    public final TabItem.TabType tab;
    public final int articleId;
    public final WritingArticle writing;
    /**
     * Holds the board menu id for WRITE and MENU targets and -1 for the others.
     */
    public final int menu;

    private StartTo(Type type, TabItem.TabType tab, int articleId, WritingArticle writing, int menu) {
        this.type = type;
        this.tab = tab;
        this.articleId = articleId;
        this.writing = writing;
        this.menu = menu;
    }

    public static StartTo home() {
        return new StartTo(Type.HOME, TabItem.TabType.BANNERS, -1, null, -1);
    }

    public static StartTo article(int articleId) {
        return new StartTo(Type.ARTICLE, TabItem.TabType.ALL_ARTICLES, articleId, null, -1);
    }

    /** The write screen for the board menuId (-1: the writer picks the board). */
    public static StartTo write(int menuId) {
        // The draft for that board is built here and carried as writing, while menu repeats the
        // same id.
        return new StartTo(Type.WRITE, TabItem.TabType.ALL_ARTICLES, -1, WritingArticle.create(menuId, -1).build(), menuId);
    }

    public static StartTo menu(int menuId) {
        return new StartTo(Type.MENU, TabItem.TabType.ALL_ARTICLES, -1, null, menuId);
    }

    public static StartTo allImages() {
        return new StartTo(Type.ALL_IMAGES, TabItem.TabType.ALL_MEDIA, -1, null, -1);
    }

    public static StartTo allVideos() {
        return new StartTo(Type.ALL_VIDEOS, TabItem.TabType.ALL_MEDIA, -1, null, -1);
    }

    protected StartTo(Parcel in) {
        // Fields are read in the exact order writeToParcel wrote them. Changing one side without
        // the other misreads every later field.
        type = Type.values()[in.readInt()];
        int tabIndex = in.readInt();
        // A tab index of -1 stands for a null tab, matching the write side.
        tab = tabIndex == -1 ? null : TabItem.TabType.values()[tabIndex];
        articleId = in.readInt();
        writing = in.readParcelable(WritingArticle.class.getClassLoader());
        menu = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type.ordinal());
        // A null tab has no ordinal, so it is written as -1.
        dest.writeInt(tab == null ? -1 : tab.ordinal());
        dest.writeInt(articleId);
        dest.writeParcelable(writing, flags);
        dest.writeInt(menu);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StartTo> CREATOR = new Creator<StartTo>() {
        @Override
        public StartTo createFromParcel(Parcel in) {
            return new StartTo(in);
        }

        @Override
        public StartTo[] newArray(int size) {
            return new StartTo[size];
        }
    };
}
