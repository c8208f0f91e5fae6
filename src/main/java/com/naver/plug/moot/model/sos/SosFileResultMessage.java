package com.naver.plug.moot.model.sos;

/**
 * The result of one uploaded video: its id, its cover url and its size.
 */
public class SosFileResultMessage {
    private final String id;
    private final String url;
    private final int width;
    private final int height;

    public SosFileResultMessage(String id, String url, int width, int height) {
        this.id = id;
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
