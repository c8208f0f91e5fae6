/*
 * Contract for one viewer page: getView gives its view, show loads or pauses it according to
 * showed, and reset releases it.
 */
package com.naver.plug.cafe.ui.imageviewer.page;

import android.content.Context;
import android.view.View;

import com.naver.plug.cafe.api.media.ImageItem;
import com.naver.plug.cafe.ui.imageviewer.ImageViewerIntent;

public interface ViewerPage {

    View getView();

    void show(Context context, ImageViewerIntent.AdType adType, ImageItem source, boolean showed);

    void reset();
}
