/*
 * A dialog fragment whose window is title-less, transparent, undimmed and full-screen, and can be
 * moved or resized after it is shown. Back presses go to an overridable hook first, and EventBus
 * registration lasts only from onResume to onPause.
 */
package com.naver.plug.cafe.ui.parent.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.util.event.EventBus;

public class FullScreenDialogFragment extends DialogFragment {

    public void expandToScreen() {
        // The width fills the parent and the height is the device height less one pixel, so a
        // height of 1920 gives 1919.
        setWindowBounds(0, 0, ViewGroup.LayoutParams.MATCH_PARENT, GlinkSdk.getScreenLayout().getDeviceSize().y - 1);
    }

    @SuppressLint("RtlHardcoded")
    public void setWindowBounds(int x, int y, int width, int height) {
        // Does nothing before the dialog is created or when it has no window.
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();

            params.x = x;
            params.y = y;
            params.width = width;
            params.height = height;

            // updateViewLayout applies the new bounds to the window that is already showing.
            window.getWindowManager().updateViewLayout(window.getDecorView(), params);
        }
    }

    public void onDialogBackPressed() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(
                getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // The hook runs before the default back handling.
                FullScreenDialogFragment.this.onDialogBackPressed();
                super.onBackPressed();
            }
        };
        Window window = dialog.getWindow();

        if (window != null) {
            // requestFeature must be called before any content is added, which is why it happens
            // here as the dialog is built.
            window.requestFeature(Window.FEATURE_NO_TITLE);

            // A dim amount of 0 leaves the content behind the dialog fully visible.
            window.setDimAmount(0);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setWindowAnimations(R.style.multimedia_dialog_anim);

            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // hardware acceleration
            window.addFlags(0x01000000);
        }
        return dialog;
    }

    @Override
    public void onPause() {
        EventBus.unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.register(this);
    }
}
