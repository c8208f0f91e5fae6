package com.naver.plug.cafe.ui.write;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.naver.plug.cafe.ui.parent.plugfragment.lifecycle.LifecycleHostFragment;

/**
 * Opens the device gallery for one image or video and hands the picked Uri to a callback. Only
 * one pick is pending at a time; the host activity's result comes back through onActivityResult.
 */
public class ImagePicker {
    public static final int REQUEST_CODE = 8091;

    public interface UriCallback {
        void onUriReceived(Uri uri);
    }

    private static UriCallback pending;

    /**
     * mimeType is "image/*" or "video/*".
     */
    public static void pick(Activity activity, String mimeType, UriCallback callback) {
        pending = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType(mimeType).addCategory(Intent.CATEGORY_OPENABLE);
        LifecycleHostFragment.startActivityForResult(activity, Intent.createChooser(intent, null), REQUEST_CODE);
    }

    /**
     * Returns true when the result was the picker's. A cancelled pick drops the callback.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        UriCallback callback = pending;
        pending = null;
        if (callback != null && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            callback.onUriReceived(data.getData());
        }
        return true;
    }

    /**
     * Drops a pending pick, so a closed screen gets no late result.
     */
    public static void clear(Context context) {
        pending = null;
    }

    public static void reset(Context context) {
        clear(context);
    }
}
