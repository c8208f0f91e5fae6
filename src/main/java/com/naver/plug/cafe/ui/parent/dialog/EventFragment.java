/*
 * A plain fragment that is registered with EventBus only between onResume and onPause.
 */
package com.naver.plug.cafe.ui.parent.dialog;

import android.app.Fragment;

import com.naver.plug.cafe.util.event.EventBus;

public class EventFragment extends Fragment {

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
