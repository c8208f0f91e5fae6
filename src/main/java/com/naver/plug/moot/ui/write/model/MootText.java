package com.naver.plug.moot.ui.write.model;

import com.naver.plug.cafe.ui.write.model.Text;

/**
 * A text block of a lounge post.
 */
public class MootText extends Text {
    public MootText(String text) {
        super(text);
    }

    /**
     * The text as shown in the article; an empty text for none.
     */
    public CharSequence getStyledCharSequence() {
        return getText() == null ? "" : getText();
    }
}
