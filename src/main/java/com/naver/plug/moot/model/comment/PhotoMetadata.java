package com.naver.plug.moot.model.comment;

/**
 * Pixel size of an uploaded photo or video, sent with the post contents.
 */
public class PhotoMetadata {
    private int width;
    private int height;

    public PhotoMetadata(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
