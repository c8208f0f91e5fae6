/*
 * Hands zoom, pan and tap handling to a PhotoViewController that it creates, and asks the
 * controller to refit the picture whenever the drawable or the view size changes. The scale getter
 * and setter and the listener setters pass straight through to the controller.
 */
package com.naver.plug.cafe.ui.widget.photoview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView whose picture can be zoomed and panned (see PhotoViewController).
 */
public class PhotoView extends ImageView {

    private PhotoViewController controller;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        controller = new PhotoViewController(this);
    }

    public void setOnViewTapListener(PhotoViewListeners.OnViewTapListener listener) {
        controller.setOnViewTapListener(listener);
    }

    public void setOnScaleChangeListener(PhotoViewListeners.OnScaleChangeListener listener) {
        controller.setOnScaleChangeListener(listener);
    }

    public float getScale() {
        return controller.getScale();
    }

    public void setScale(float scale) {
        controller.setScale(scale);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The superclass constructor can set a drawable before the controller exists, so the refit
        // is skipped then; the picture is fitted once the size is known.
        if (controller != null) {
            controller.update();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size means a new fit, and any zoom or pan is dropped with it.
        controller.update();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the controller, which claims all of them.
        return controller.onTouch(event);
    }
}
