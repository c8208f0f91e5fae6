/*
 * Hands out one shared click listener through get. The listener does nothing, so a view can be
 * clickable without any click behavior.
 */
package com.naver.plug.cafe.ui.parent.plugfragment;

import android.view.View;

final class EmptyClickListener implements View.OnClickListener {

    private final static EmptyClickListener instance = new EmptyClickListener();

    private EmptyClickListener() {
    }

    public static View.OnClickListener get() {
        return instance;
    }

    @Override
    public void onClick(View v) {
    }
}
