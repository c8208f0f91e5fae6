/*
 * Spins without a progress value, because both constructors switch the bar to indeterminate mode;
 * ProgressIndicator places it as a dialog's whole content.
 */
package com.naver.plug.cafe.ui.widget.progress;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The SDK's spinning progress indicator.
 */
public class PlugProgressbar extends ProgressBar {

    public PlugProgressbar(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public PlugProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
