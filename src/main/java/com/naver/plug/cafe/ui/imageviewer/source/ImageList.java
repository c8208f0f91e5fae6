/*
 * ImageSource over a list that it keeps as given.
 */
package com.naver.plug.cafe.ui.imageviewer.source;

import com.naver.plug.cafe.api.media.ImageItem;

import java.util.List;

public class ImageList implements ImageSource {

    private final List<ImageItem> images;

    public ImageList(final List<ImageItem> images) {
        this.images = images;
    }

    @Override
    public int size() {
        return images.size();
    }

    @Override
    public ImageItem getImage(final int itemIndex) {
        // An index out of range gives null rather than throwing; with three images, index 3 or -1
        // returns null.
        return itemIndex >= 0 && itemIndex < images.size() ? images.get(itemIndex) : null;
    }

    @Override
    public void setListener(final ImageSourceListener listener) {

    }
}
