/*
 * The drawn matrix combines two parts: baseMatrix fits and centres the picture in the view, and
 * suppMatrix holds the user's zoom and pan on top of it. apply multiplies the two and sets the
 * result on the view after every change. The current zoom is read back from suppMatrix alone.
 * Every touch feeds both a ScaleGestureDetector and a GestureDetector, and every zoom passes
 * through scaleBy, which clamps it and notifies the listener.
 */
package com.naver.plug.cafe.ui.widget.photoview;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Zoom and pan of an ImageView's picture: the picture is fitted to the view, then pinching scales
 * it (1x to 3x), a double tap toggles 1x and 2x, dragging pans a zoomed picture, and a single tap
 * is reported.
 */
public class PhotoViewController implements PhotoViewListeners {

    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    private final ImageView view;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * Scratch array reused by getScale to read the matrix entries.
     */
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private OnViewTapListener viewTapListener;
    private OnScaleChangeListener scaleChangeListener;

    PhotoViewController(ImageView view) {
        this.view = view;
        // With the MATRIX scale type the view draws using the matrix given to setImageMatrix,
        // which all the zoom and pan here rely on.
        view.setScaleType(ImageView.ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (viewTapListener != null) {
                    viewTapListener.onViewTap(PhotoViewController.this.view, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below 2x a double tap zooms to 2x; at 2x or more it returns to 1x, so from 2.5x
                // the factor is 1 / 2.5 = 0.4.
                float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
                scaleBy(target / getScale(), e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Panning applies only when zoomed in; at 1x the fitted picture stays where it is.
                if (getScale() > MIN_SCALE) {
                    suppMatrix.postTranslate(-distanceX, -distanceY);
                    apply();
                }
                return true;
            }
        });
    }

    void setOnViewTapListener(OnViewTapListener listener) {
        this.viewTapListener = listener;
    }

    void setOnScaleChangeListener(OnScaleChangeListener listener) {
        this.scaleChangeListener = listener;
    }

    float getScale() {
        suppMatrix.getValues(values);
        // Every zoom is uniform, so the x scale of suppMatrix is the zoom; the base fit is not
        // part of it, so 1 means fitted.
        return values[Matrix.MSCALE_X];
    }

    void setScale(float scale) {
        // Zooms about the view's centre toward the requested scale, which scaleBy clamps to the
        // limits.
        scaleBy(scale / getScale(), view.getWidth() / 2f, view.getHeight() / 2f);
    }

    boolean onTouch(MotionEvent event) {
        // Both detectors see every event, so a pinch and a tap or drag are tracked side by side.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Fits the picture to the view again and drops any zoom.
     */
    void update() {
        Drawable drawable = view.getDrawable();
        baseMatrix.reset();
        suppMatrix.reset();
        int width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        int height = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        // With no drawable, a picture of zero size or a view not yet laid out, both matrices stay
        // at identity.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && width > 0 && height > 0) {
            // Fit-centre: the smaller ratio keeps the whole picture visible. A 2000x1000 picture
            // in a 1000x1000 area gets 0.5, giving 1000x500, which is moved down by 250 to centre
            // it.
            float scale = Math.min((float) width / drawable.getIntrinsicWidth(), (float) height / drawable.getIntrinsicHeight());
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((width - drawable.getIntrinsicWidth() * scale) / 2f,
                    (height - drawable.getIntrinsicHeight() * scale) / 2f);
        }
        apply();
    }

    private void scaleBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        // The requested factor is clamped so the zoom stays within the limits: at 2.5x a pinch
        // factor of 1.5 asks for 3.75, so the applied factor becomes 3 / 2.5 = 1.2.
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
        factor = target / scale;
        // At a limit the clamped factor is 1, so nothing changes and the listener is not called.
        if (factor == 1f) {
            return;
        }
        suppMatrix.postScale(factor, factor, focusX, focusY);
        // Back at 1x the pan is cleared too, so the picture returns exactly to its fitted
        // position.
        if (target == MIN_SCALE) {
            suppMatrix.reset();
        }
        apply();
        if (scaleChangeListener != null) {
            // The listener gets the applied, clamped factor, not the raw gesture factor.
            scaleChangeListener.onScaleChange(factor, focusX, focusY);
        }
    }

    private void apply() {
        // The base fit applies first and the user's zoom and pan after it, so suppMatrix works in
        // view coordinates.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        view.setImageMatrix(drawMatrix);
    }
}
