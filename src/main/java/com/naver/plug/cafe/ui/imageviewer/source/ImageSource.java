/*
 * Index-based access to viewer images, with size bounding the indexes, plus a listener setter.
 */
package com.naver.plug.cafe.ui.imageviewer.source;

import com.naver.plug.cafe.api.media.ImageItem;

public interface ImageSource {

    int size();

    ImageItem getImage(int itemIndex);

    void setListener(ImageSourceListener listener);

    interface ImageSourceListener {
    }
}
