package com.naver.plug.cafe.ui.parent.plugfragment.lifecycle;

import android.content.Intent;

/**
 * The host activity's lifecycle, result and permission callbacks, as LifecycleHostFragment hands
 * them on.
 */
public interface FragmentLifecycleListener {

    void onCreate();

    void onDestroy();

    void onLowMemory();

    void onPause();

    void onResume();

    void onTrimMemory(int level);

    void onActivityResult(int requestCode, int resultCode, Intent intent);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
