package com.naver.plug.cafe.ui.write;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.naver.plug.cafe.ui.parent.plugfragment.lifecycle.LifecycleHostFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission checks for the screens that need storage, camera or microphone access.
 */
public class PermissionChecker {
    public static boolean hasPermissions(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static List<String> getDeniedPermissions(Activity activity, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /**
     * Asks the system for one permission. The message explains why, when the user has refused
     * before. The answer arrives in onRequestPermissionsResult with requestCode.
     */
    public static void requestPermission(Activity activity, String permission, String message, int requestCode) {
        if (!TextUtils.isEmpty(message) && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
        LifecycleHostFragment.requestPermissions(activity, new String[]{permission}, requestCode);
    }
}
