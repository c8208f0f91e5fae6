/*
 * A shared click listener that does nothing; setting it on a view makes that view clickable while
 * ignoring the click.
 */
package com.naver.plug.cafe.ui.overlay;

import android.view.View;

final class EmptyClickListener implements View.OnClickListener {

    private static final EmptyClickListener instance = new EmptyClickListener();

    private EmptyClickListener() {

    }

    public static View.OnClickListener getInstance() {
        return instance;
    }

    @Override
    public void onClick(final View v) {
        // intentionally left blank
    }
}
