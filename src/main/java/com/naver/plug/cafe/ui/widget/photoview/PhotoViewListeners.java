package com.naver.plug.cafe.ui.widget.photoview;

import android.view.View;

/**
 * The callbacks of a PhotoView.
 */
public interface PhotoViewListeners {

    interface OnViewTapListener {
        /**
         * A single tap at x, y of the view.
         */
        void onViewTap(View view, float x, float y);
    }

    interface OnScaleChangeListener {
        /**
         * The scale was multiplied by scaleFactor around focusX, focusY.
         */
        void onScaleChange(float scaleFactor, float focusX, float focusY);
    }
}
