/*
 * A headless fragment that shows only a hidden view and relays its lifecycle callbacks, activity
 * results and permission results to a FragmentLifecycleHandler. The handler is built for the
 * fragment's activity in onCreate. The static helpers look up a fragment under the tag
 * "plug.sdk.lifecycle" and route requests through it when one is found. That way the results
 * arrive through this fragment's callbacks and reach the handler, rather than going only to the
 * activity.
 */
package com.naver.plug.cafe.ui.parent.plugfragment.lifecycle;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LifecycleHostFragment extends Fragment {

    private FragmentLifecycleListener handler;

    /**
     * Asks through the activity's lifecycle fragment when it has one, so the result comes back to
     * the SDK; else through the activity.
     */
    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        Fragment host = activity.getFragmentManager().findFragmentByTag("plug.sdk.lifecycle");
        if (host != null) {
            host.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /** As startActivityForResult, for a permission request. */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        Fragment host = activity.getFragmentManager().findFragmentByTag("plug.sdk.lifecycle");
        // Fragment.requestPermissions exists only from API 23 (M), so older devices, or an
        // activity without the fragment, fall back to the compat request, whose result reaches the
        // activity, not this fragment.
        if (host != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            host.requestPermissions(permissions, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    public static LifecycleHostFragment newInstance() {
        // The arguments bundle stays empty; nothing is read back from it.
        Bundle args = new Bundle();

        LifecycleHostFragment fragment = new LifecycleHostFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        // The handler is null until onCreate, so results arriving earlier go only to super; every
        // callback below follows the same forward-then-super pattern.
        if (handler != null) {
            handler.onActivityResult(i, i2, intent);
        }
        super.onActivityResult(i, i2, intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A new handler is built on each create and is bound weakly to the current activity.
        handler = new FragmentLifecycleHandler(getActivity());
        if (handler != null) {
            handler.onCreate();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // A bare view hidden with GONE, so the fragment takes no space in the activity's layout.
        View view = new View(getActivity());
        view.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            handler.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        if (handler != null) {
            handler.onLowMemory();
        }
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        if (handler != null) {
            handler.onPause();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (handler != null) {
            handler.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        if (handler != null) {
            handler.onResume();
        }
        super.onResume();
    }

    @Override
    public void onTrimMemory(int i) {
        if (handler != null) {
            handler.onTrimMemory(i);
        }
        super.onTrimMemory(i);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
