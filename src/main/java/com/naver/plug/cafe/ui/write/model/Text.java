package com.naver.plug.cafe.ui.write.model;

/**
 * A plain text block of an article body.
 */
public class Text extends Content {
    private String text;

    public Text(String text) {
        super(TEXT);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
