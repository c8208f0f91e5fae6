package com.naver.plug.cafe.util;

import android.view.View;

/**
 * A click listener that flips a state on each click and reports the new state.
 */
public abstract class ToggleClickListener implements View.OnClickListener {
    private boolean toggled;

    public ToggleClickListener() {
        this(false);
    }

    public ToggleClickListener(boolean toggled) {
        this.toggled = toggled;
    }

    @Override
    public void onClick(View view) {
        setToggled(!toggled);
    }

    /** Sets the state and reports it. */
    public void setToggled(boolean toggled) {
        this.toggled = toggled;
        onToggle(toggled);
    }

    public abstract void onToggle(boolean toggled);
}
