/*
 * Board descriptor passed between screens as a Parcelable. Instances come only from the four
 * factories because the constructor is private. writeToParcel and CREATOR must keep one field
 * order: the id as an int, then the name, then the type's enum name or null.
 */
package com.naver.plug.cafe.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A board of the cafe. menuId 0 is the synthetic "all articles" board; the all-images and
 * all-videos boards carry a Type.
 */
public class Menu implements Parcelable {
    public enum Type {
        IMAGES, VIDEOS
    }

    private int menuId;
    private String menuName;
    private Type type;

    private Menu(int menuId, String menuName, Type type) {
        this.menuId = menuId;
        this.menuName = menuName;
        this.type = type;
    }

    /**
     * All three synthetic boards use id 0, and only type tells them apart, so compare type as well
     * as id.
     */
    public static Menu allArticles(String name) {
        return new Menu(0, name, null);
    }

    public static Menu board(int menuId, String name) {
        return new Menu(menuId, name, null);
    }

    public static Menu allImages(String name) {
        return new Menu(0, name, Type.IMAGES);
    }

    public static Menu allVideos(String name) {
        return new Menu(0, name, Type.VIDEOS);
    }

    public int getMenuId() {
        return menuId;
    }

    public String getMenuName() {
        return menuName;
    }

    /**
     * Only the name can change after creation; menuId and type stay fixed.
     */
    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public Type getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(menuId);
        dest.writeString(menuName);
        // The enum name is written as a string, so renaming a constant breaks Type.valueOf when
        // the menu is read back.
        dest.writeString(type == null ? null : type.name());
    }

    public static final Creator<Menu> CREATOR = new Creator<Menu>() {
        @Override
        public Menu createFromParcel(Parcel source) {
            int menuId = source.readInt();
            String menuName = source.readString();
            String type = source.readString();
            // The null check keeps valueOf away from a plain board's missing type, because
            // valueOf(null) throws.
            return new Menu(menuId, menuName, type == null ? null : Type.valueOf(type));
        }

        @Override
        public Menu[] newArray(int size) {
            return new Menu[size];
        }
    };
}
