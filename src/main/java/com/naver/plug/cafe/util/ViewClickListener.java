package com.naver.plug.cafe.util;

import android.view.View;

/**
 * A click listener with a named callback.
 */
public abstract class ViewClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        onViewClick(view);
    }

    public abstract void onViewClick(View view);
}
