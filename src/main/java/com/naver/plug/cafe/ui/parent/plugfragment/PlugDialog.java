/*
 * Shows a PlugFragment view inside its own Android Dialog window and removes it through
 * PlugFragmentManager transactions. showWithTag adds the view under a tag and a back-stack entry.
 * onShow builds a ContentDialog with this view as its content, copies service-window params or
 * picks an overlay window type, applies centered, dimmed defaults and shows it. hide detaches the
 * view and dismisses the dialog, and a change of orientation since the last show triggers hide.
 * Back keys pop the manager's back stack or, when it is empty, dismiss and close the SDK.
 */
package com.naver.plug.cafe.ui.parent.plugfragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.util.KeyEventUtil;
import com.naver.plug.cafe.util.Logger;

public class PlugDialog extends PlugFragment implements DialogInterface {
    public static final String TAG = PlugDialog.class.getSimpleName();
    private static final Logger log = Logger.getLogger(PlugDialog.class.getSimpleName());
    /**
     * Read only in onTouchEvent, together with cancelOutsideView.
     */
    private boolean cancelOnOutsideTouch;
    /**
     * Created anew on each onShow and null until the first one.
     */
    protected Dialog              plugDialog;
    /**
     * After onShow this holds the window's own attribute object rather than the params built
     * before it.
     */
    private   WindowManager.LayoutParams windowParams;
    private View   cancelOutsideView;
    private String tag;
    /**
     * Configuration.orientation when the window was last shown.
     */
    protected int orientation;

    public PlugDialog(Context context) {
        super(context);
    }

    private Dialog createDialog() {
        Dialog dialog = new ContentDialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Clearing FLAG_NOT_FOCUSABLE lets the window take key focus, so back keys reach
        // dispatchKeyEvent.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.setContentView(this);
        // The Dialog's own outside cancel is off; outside taps are handled by onTouchEvent against
        // cancelOutsideView instead.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    // A missing view counts as inside, so no outside touch is detected.
    private boolean isInsideView(View v, int rawX, int rawY) {
        if (v == null) {
            return true;
        }

        int loc[] = new int[2];
        v.getLocationOnScreen(loc);
        // Edges count as inside. For a view at x 100 with width 200, rawX 300 is inside and 301 is
        // outside.
        boolean isInside = rawX >= loc[0] && rawX <= (loc[0] + v.getWidth())
                && rawY >= loc[1] && rawY <= (loc[1] + v.getHeight());
        return isInside;
    }

    protected void setDialogSize(int pixelWidth, int pixelHeight) {
        if (plugDialog != null) {
            plugDialog.getWindow().setLayout(pixelWidth, pixelHeight);
        }
    }

    @Override
    public void init(Context context) {
        super.init(context);
        cancelOnOutsideTouch = false;
        // From Android O on, the root view is disabled but still clickable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setEnabled(false);
            setClickable(true);
        }
        // Setting a no-op click listener marks the root as clickable, so it consumes the touches
        // it receives.
        setOnClickListener(EmptyClickListener.get());
    }

    public void onDismissed(DialogInterface dialog) {

    }

    /**
     * Overwrites size, gravity, dim, format and animation on the given params, and adds
     * hardware-acceleration, fullscreen and dim-behind to the flags already there. Null params are
     * ignored.
     */
    protected void applyDefaultParams(WindowManager.LayoutParams params) {
        if (params != null) {
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            params.gravity = Gravity.CENTER;
            params.dimAmount = 0.6f;
            params.format = PixelFormat.TRANSPARENT;
            params.windowAnimations = android.R.style.Animation_Dialog;
            params.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        }
    }

    public void showWithTag(String tag) {
        if (tag == null) {
            // A null tag becomes the simple class name followed by the current millisecond count,
            // for example ItemsDialog plus digits.
            tag = getClass().getSimpleName() + System.currentTimeMillis();
        }
        // Set before the transaction, so getTag already returns it while the manager handles this
        // view.
        setTag(tag);
        PlugFragmentManager.DialogTransaction transaction = PlugFragmentManager.getInstance().beginTransaction();
        transaction.add(this, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    public void setCancelOutsideTouch(boolean cancelOnOutsideTouch, View outsideTouchableView) {
        log.debug("setCanceledOnTouchOutside");
        this.cancelOutsideView = outsideTouchableView;
        this.cancelOnOutsideTouch = cancelOnOutsideTouch;
    }

    @Override
    public void cancel() {
        // cancel and dismiss both remove this view through a manager transaction; neither touches
        // plugDialog directly.
        log.debug("cancel");
        PlugFragmentManager.DialogTransaction transaction = PlugFragmentManager.getInstance().beginTransaction();
        transaction.remove(this);
        transaction.commit();
    }

    @Override
    public void dismiss() {
        log.debug("dismiss");
        PlugFragmentManager.DialogTransaction transaction = PlugFragmentManager.getInstance().beginTransaction();
        transaction.remove(this);
        transaction.commit();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (KeyEventUtil.isBackKey(event)) {
            // A non-empty back stack is popped. Only with an empty stack does back dismiss this
            // dialog and close the SDK, and the key is consumed in both cases.
            if (PlugFragmentManager.getInstance().getBackStackCount() > 0) {
                PlugFragmentManager.getInstance().popBackStack();
            } else {
                dismiss();
                GlinkSdk.close(getContext());
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setupView() {
        super.setupView();
        // Taking focus after setup lets key events such as back reach this view.
        requestFocus();
    }

    @Override
    public void onDestroyView() {
        log.debug("onDestroy");
        // Clearing windowParams makes the next onShow build its params again instead of reusing
        // these.
        windowParams = null;
        cancelOutsideView = null;
        tag = null;
        onDismissed(this);
        super.onDestroyView();
    }

    public Dialog getPlugDialog() {
        return plugDialog;
    }

    @Override
    public String getTag() {
        // Returns the String kept by setTag, not View's tag object; it is null after
        // onDestroyView.
        return tag;
    }


    public WindowManager.LayoutParams getWindowParam() {
        return windowParams;
    }

    @Override
    public void onShow() {
        super.onShow();
        // Recorded so onConfigurationChanged can tell whether the orientation actually changed.
        orientation = getResources().getConfiguration().orientation;

        // A dialog left over from an earlier show still holds this view, so the view is detached
        // and the dialog dismissed before a new one is built.
        if (this.isAttachedToWindow() && plugDialog != null) {
            Log.e(TAG, "This FragmentView is aleady added to window!");
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
            plugDialog.dismiss();
        }

        try {
            // With a service window, its params are copied so the dialog uses the same kind of
            // window.
            if (GlinkSdk.hasServiceWindow(getContext())) {
                WindowManager.LayoutParams service_param = GlinkSdk.getServiceWindowParams(getContext());

                if (service_param != null) {
                    windowParams = new WindowManager.LayoutParams();
                    windowParams.copyFrom(service_param);
                    Log.d(TAG, "copy from service window");
                }
            }

            // Params left over from an earlier show are reused here when no service params were
            // copied, since only onDestroyView clears them.
            if (windowParams == null) {
                windowParams = new WindowManager.LayoutParams();

                if (GlinkSdk.hasServiceWindow(getContext())) {
                    // Without copied params, a service window still needs an overlay type:
                    // TYPE_APPLICATION_OVERLAY from O onward and TYPE_PHONE before it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    } else {
                        windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                    }
                }
            }

            plugDialog = createDialog();
            // Defaults are applied after copying, so they override the copied size, gravity,
            // format and animation.
            applyDefaultParams(windowParams);

            plugDialog.getWindow().setAttributes(windowParams);
            // Keeps the window's live attribute object, so getWindowParam returns what the window
            // is actually using.
            windowParams = plugDialog.getWindow().getAttributes();
            plugDialog.show();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hide() {
        try {
            if (plugDialog != null && plugDialog.isShowing()) {
                // Detach this view from the dialog before dismissing it.
                ViewGroup parentView = (ViewGroup) plugDialog.findViewById(android.R.id.content);
                if (parentView != null) {
                    parentView.removeView(this);
                } else {
                    // Without that frame, replacing the content with an empty View drops the
                    // dialog's hold on this view.
                    plugDialog.setContentView(new View(getContext()));
                }

                plugDialog.dismiss();
            }

            // Children are removed whether or not the dialog was showing, so content is rebuilt by
            // setupView on the next attach.
            removeAllViews();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        Log.e(TAG, "onConfigurationChanged " + newConfig.orientation);
        // Only a real change from the orientation seen at the last onShow hides the dialog.
        if (newConfig.orientation != orientation) {
            hide();
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        log.debug("onTouchEvent");
        if (this.cancelOnOutsideTouch) {
            log.debug("isCancelOutsideTouch is true");
            // Only the release of a touch outside cancelOutsideView dismisses. Raw screen
            // coordinates are used to match getLocationOnScreen.
            if (event.getAction() == MotionEvent.ACTION_UP
                    && !isInsideView(this.cancelOutsideView, (int) event.getRawX(), (int) event.getRawY())) {
                dismiss();
            }
        }
        return super.onTouchEvent(event);
    }

    // Passing true hides the dialog, false shows it.
    protected void setDialogHidden(boolean hidden) {
        // Does nothing before the first onShow. Dialog.hide keeps the same window, so a later
        // false shows it again.
        if (plugDialog != null) {
            if (hidden) {
                plugDialog.hide();
            } else {
                plugDialog.show();
            }
        }
    }

    /**
     * Sends back keys to the enclosing PlugDialog, so the same back-stack rules apply inside the
     * dialog window.
     */
    private class ContentDialog extends Dialog {
        ContentDialog(Context context) {
            super(context);
        }

        @Override
        public void cancel() {
            log.debug("cancel");

            // Cancelling the window also pops one back-stack entry when there is one.
            if (PlugFragmentManager.getInstance().getBackStackCount() > 0) {
                PlugFragmentManager.getInstance().popBackStack();
            }
            super.cancel();
        }


        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (KeyEventUtil.isBackKey(event)) {
                PlugDialog.this.dispatchKeyEvent(event);
                return true;
            } else {
                return super.dispatchKeyEvent(event);
            }
        }
    }

    @Override
    public void setTag(Object tag) {
        // Only String tags are kept for getTag; any other object still reaches View.setTag.
        if (tag instanceof String) {
            this.tag = (String) tag;
        }
        super.setTag(tag);
    }
}
