package com.naver.plug.cafe.ui.write.model;

import android.net.Uri;
import android.text.TextUtils;

/**
 * An image block: the uploaded url with its size. Before the upload only the local file is known.
 */
public class ImageAttachment extends Attachment {
    private String url;
    private int width;
    private int height;
    private boolean gif;

    public ImageAttachment(Uri localUri) {
        super(IMAGE, localUri);
    }

    public void setUploaded(String url, int width, int height, boolean gif) {
        this.url = url;
        this.width = width;
        this.height = height;
        this.gif = gif;
    }

    @Override
    public boolean isUploaded() {
        return !TextUtils.isEmpty(url);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isGif() {
        return gif;
    }

    /**
     * The full image, or the local file while it is not uploaded yet.
     */
    public Uri getViewerImageUri() {
        return isUploaded() ? Uri.parse(url) : (getLocalUri() == null ? Uri.EMPTY : getLocalUri());
    }

    /**
     * The image shown in the article body; the same source as the viewer's.
     */
    public Uri getArticleImageUri() {
        return getViewerImageUri();
    }
}
