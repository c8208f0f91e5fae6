package com.naver.plug.cafe.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that hands keys to a listener before the input method sees them, so the back key
 * that closes the keyboard can also close the input screen.
 */
public class PreImeKeyListeningEditText extends EditText {

    private OnKeyListener onKeyPreImeListener;

    public PreImeKeyListeningEditText(Context context) {
        super(context);
    }

    public PreImeKeyListeningEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyPreImeListener(OnKeyListener listener) {
        this.onKeyPreImeListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (onKeyPreImeListener != null && onKeyPreImeListener.onKey(this, keyCode, event)) {
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
