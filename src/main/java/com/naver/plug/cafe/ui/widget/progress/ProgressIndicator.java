/*
 * Shows a spinner in a borderless, non-cancelable dialog over an activity. A caller can own an
 * instance and pair show(Activity) with dismiss(). Or it can use the static show(String) and
 * hide(String), which track pending work by key in a shared set. Those keep one shared instance up
 * until the set is empty again.
 */
package com.naver.plug.cafe.ui.widget.progress;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.naver.glink.android.sdk.GlinkSdk;

import java.util.HashSet;
import java.util.Set;

/**
 * A progress spinner in its own window. An instance is shown and dismissed by its owner; the
 * static show/hide pair keeps one shared spinner up while any key is pending.
 */
public class ProgressIndicator {

    /**
     * Keys of callers still waiting; because this is a set, showing the same key twice needs only
     * one hide.
     */
    private static final Set<String> pendingKeys = new HashSet<>();
    private static ProgressIndicator shared;

    private Dialog dialog;

    public static void show(String key) {
        pendingKeys.add(key);
        if (shared == null) {
            shared = new ProgressIndicator();
            shared.show(GlinkSdk.getActivity());
        }
    }

    public static void hide(String key) {
        pendingKeys.remove(key);
        // Hiding a key that was never shown does nothing harmful; the spinner goes away only when
        // the last pending key is removed.
        if (pendingKeys.isEmpty() && shared != null) {
            shared.dismiss();
            shared = null;
        }
    }

    public void show(Activity activity) {
        // A second show while a dialog exists does nothing, and no dialog is built for a missing
        // or finishing activity.
        if (dialog != null || activity == null || activity.isFinishing()) {
            return;
        }
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(new PlugProgressbar(activity));
        dialog.setCancelable(false);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Cleared even when the dialog was no longer showing, so the next show builds a fresh
            // one.
            dialog = null;
        }
    }
}
