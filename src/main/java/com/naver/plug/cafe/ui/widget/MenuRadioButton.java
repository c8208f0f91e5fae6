package com.naver.plug.cafe.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.naver.glink.android.sdk.R;

/**
 * A menu tab that can show the "new" tag after its label.
 */
public class MenuRadioButton extends RadioButton {

    public MenuRadioButton(Context context) {
        super(context);
    }

    public MenuRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNewVisible(boolean visible) {
        setCompoundDrawablesWithIntrinsicBounds(0, 0, visible ? R.drawable.cf_blt_tag_new : 0, 0);
    }
}
