package com.naver.plug.cafe.ui.widget.dragviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.naver.plug.cafe.ui.imageviewer.page.ImagePage;
import com.naver.plug.moot.ui.viewer.media.ImageViewer;

/**
 * Root of an image page. It hears the photo's scale: while the photo is zoomed in, the pager it
 * sits in may not take the drag, so the photo can be panned.
 */
public class DragView extends FrameLayout implements ImagePage.ScaleListener, ImageViewer.ScaleListener {

    private float scale = 1f;

    public DragView(Context context) {
        super(context);
    }

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onScaleChanged(float scale) {
        this.scale = scale;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getParent() != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(scale > 1f);
        }
        return super.dispatchTouchEvent(ev);
    }
}
