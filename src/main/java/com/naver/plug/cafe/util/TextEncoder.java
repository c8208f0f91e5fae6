package com.naver.plug.cafe.util;

/**
 * Encodes characters outside the Basic Multilingual Plane (emoji) as HTML numeric entities
 * ("&#128512;"), which the servers store; TextFormatter.unescape decodes them.
 */
public class TextEncoder {
    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder encoded = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            if (Character.isSupplementaryCodePoint(codePoint)) {
                encoded.append("&#").append(codePoint).append(';');
            } else {
                encoded.appendCodePoint(codePoint);
            }
            i += Character.charCount(codePoint);
        }
        return encoded.toString();
    }
}
