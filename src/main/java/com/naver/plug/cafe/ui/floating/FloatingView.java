package com.naver.plug.cafe.ui.floating;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;

/**
 * The floating widget: a small button in its own window over the host activity while the SDK is
 * collapsed; a tap opens the SDK again. Whether a widget is on the screen is kept in attached (the
 * record widget reports it too).
 */
public class FloatingView {

    private static boolean attached;
    private static View widget;

    public static boolean isAttached() {
        return attached;
    }

    public static void setAttached(boolean attached) {
        FloatingView.attached = attached;
    }

    /** Shows the widget over the activity, once. */
    public static void show(final Activity activity) {
        if (widget != null || activity == null) {
            return;
        }
        widget = LayoutInflater.from(activity).inflate(R.layout.view_floating_button, null, false);
        GlinkSdk.getTheme().applyFloatingButton(widget, R.drawable.cf_btn_navi1);
        widget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                Glink.startHome(activity);
            }
        });
        int size = activity.getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        activity.getWindowManager().addView(widget, params);
        setAttached(true);
    }

    public static void hide() {
        if (widget != null) {
            ((WindowManager) widget.getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(widget);
            widget = null;
            setAttached(false);
        }
    }

    /** The widget on the screen, null when none. */
    public static View getWidget() {
        return widget;
    }
}
