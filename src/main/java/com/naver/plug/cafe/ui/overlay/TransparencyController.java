/*
 * Controls the overlay's see-through mode. A seek bar sets the overlay window's alpha, and while
 * it is below its maximum the plug view passes touches and generic motion to the host activity.
 * bind must be called once the views exist: it applies the current opacity, then either hides the
 * seek bar or styles it and installs the listeners. Those listeners hold this controller, and
 * LayoutPositionListener writes the plug view's screen position into location, which
 * injectTouchEvent reads to offset touches.
 */
package com.naver.plug.cafe.ui.overlay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.config.ScreenLayout;
import com.naver.plug.cafe.ui.widget.TransparentGlinkLayout;
import com.naver.plug.cafe.util.CafePrefs;
import com.naver.plug.cafe.util.Logger;

class TransparencyController {

    private static final Logger logger = Logger.getLogger(TransparencyController.class.getSimpleName());

    /**
     * Screen position of the plug view, rewritten on each layout by LayoutPositionListener and
     * (0,0) before the first one.
     */
    final Point location = new Point();
    private final TransparentGlinkLayout glinkLayout;
    private final ViewGroup touchLayout;
    private final SeekBar opacitySeekBar;
    private final View plugView;
    private final View rootView;

    TransparencyController(final View rootView) {
        this.rootView = rootView;
        plugView = rootView.findViewById(R.id.plug_view);
        opacitySeekBar = (SeekBar) rootView.findViewById(R.id.transparent_seekbar);
        touchLayout = (ViewGroup) rootView.findViewById(R.id.glink_touch_layout);
        glinkLayout = (TransparentGlinkLayout) rootView.findViewById(R.id.transparent_glink);
    }

    void dispatchMotionToActivity(final Activity activity, final MotionEvent event) {
        activity.onWindowFocusChanged(true);
        activity.dispatchGenericMotionEvent(event);
    }

    /**
     * True while the bar is below its maximum, meaning the overlay is partly transparent.
     */
    private boolean isOpacityAdjustable() {
        return opacitySeekBar.getProgress() < opacitySeekBar.getMax();
    }

    /**
     * All three must hold: the user preference, SDK support, and no block for this context.
     */
    private boolean isTransparencyAvailable(final Context context){
        return CafePrefs.isTransparentEnabled(context) && GlinkSdk.isTransparentModeSupported() && !GlinkSdk.isTransparencyBlocked(context);
    }

    /**
     * Maps progress onto a 0 to 255 alpha with integer division; progress 50 of max 100 gives
     * 50*255/100 = 127.
     */
    private int getOpacityValue() {
        return opacitySeekBar.getProgress() * 255 / opacitySeekBar.getMax();
    }

    /**
     * Scales the opacity button image to 31 by 37 layout units. Any failure, such as the drawable
     * not being a BitmapDrawable, is logged and null is returned, so the seek bar keeps its
     * default thumb.
     */
    private Drawable createThumbDrawable(final Context context, final ScreenLayout screenLayout) {
        Drawable thumb = null;
        try {
            Bitmap seekbarImage = ((BitmapDrawable) ContextCompat.getDrawable(context,R.drawable.cf_btn_opacity_normal)).getBitmap();
            thumb = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(seekbarImage, screenLayout.scale(31), screenLayout.scale(37), true));
        } catch (Exception e) {
            logger.error(e);
        }
        return thumb;
    }

    /**
     * From API 19 a shifted copy is injected into the activity window. On API 17 and 18 the
     * original event is dispatched with no offset, and below 17 nothing is delivered.
     */
    void injectTouchEvent(final Activity activity, final MotionEvent event) {
        activity.onWindowFocusChanged(true);
        if (Build.VERSION.SDK_INT >= 19) {
            // Shift the event by the view's screen position before injecting it into the window
            MotionEvent xyEvent = MotionEvent.obtain(event);
            // Both axes are shifted, even when x is 0.
            if (location != null) {
                // A touch at (10, 20) in a plug view located at (100, 300) is injected at (110,
                // 320).
                xyEvent.offsetLocation(location.x, location.y);
            }
            activity.getWindow().injectInputEvent(xyEvent);
        } else if (Build.VERSION.SDK_INT >= 17) {
            activity.dispatchTouchEvent(event);
        }
    }

    /**
     * The context must be an Activity, because it is cast before anything else runs.
     */
    private void applyOpacity(Context context) {
        ((Activity) context).onWindowFocusChanged(true);
        glinkLayout.setWindowAlpha(getOpacityValue());
        // While partly transparent the plug view is enabled, so its touch listener receives
        // events. At maximum progress it is disabled, and a disabled view does not call its
        // OnTouchListener, so touches stop being forwarded.
        plugView.setEnabled(isOpacityAdjustable());
        plugView.setClickable(isOpacityAdjustable());
        // The root has no background while transparent, and takes the black2_opacity_50 color at
        // full opacity.
        rootView.setBackgroundColor(isOpacityAdjustable() ? 0 : ContextCompat.getColor(context, R.color.black2_opacity_50));
    }

    @SuppressLint("ClickableViewAccessibility")
    void bind(final Context context, final ScreenLayout screenLayout) {
        applyOpacity(context);
        if (!isTransparencyAvailable(context)) {
            opacitySeekBar.setVisibility(View.INVISIBLE);
        } else {
            touchLayout.setEnabled(false);
            touchLayout.setClickable(false);
            touchLayout.setLongClickable(false);
            opacitySeekBar.setVisibility(View.VISIBLE);
            GlinkSdk.getTheme().applyProgressTint(opacitySeekBar);
            screenLayout.setMargins(opacitySeekBar, -1, 37);
            final Drawable thumb = createThumbDrawable(context, screenLayout);
            if (thumb != null) {
                opacitySeekBar.setThumb(thumb);
                // The thumb offset is set only with the custom thumb, scaled from 8 layout units.
                opacitySeekBar.setThumbOffset(screenLayout.scale(8));
            }
            opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Clamps progress to at least 10. Progress 3, for example, sets 10, which
                    // calls back once with 10; setting 10 again changes nothing, so the recursion
                    // stops. The lowest alpha is then 10*255/max, which is 25 when max is 100.
                    seekBar.setProgress(Math.max(progress, 10));
                    applyOpacity(context);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            // Installing a listener makes the plug view clickable, yet a click does nothing.
            plugView.setOnClickListener(EmptyClickListener.getInstance());
            // Keeps location in step with the plug view so forwarded touches get the right offset.
            plugView.addOnLayoutChangeListener(LayoutPositionListener.create(this));
            final Activity activity = (Activity) context;
            plugView.setOnGenericMotionListener(GenericMotionForwarder.create(this, activity));
            // Touches and generic motion both go to the activity that context was cast to.
            plugView.setOnTouchListener(TouchForwarder.create(this, activity));
        }
    }
}
