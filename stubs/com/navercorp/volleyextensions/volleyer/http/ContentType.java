/*
 * Stand-in for the volley extensions library (not taken from a registry): a small working
 * replacement written from its callers. A MIME content type used by the multipart parts.
 */
package com.navercorp.volleyextensions.volleyer.http;

public class ContentType {
    public static final ContentType DEFAULT_BINARY = new ContentType("application/octet-stream");
    public static final ContentType TEXT_PLAIN = new ContentType("text/plain; charset=UTF-8");

    private final String value;

    private ContentType(String value) {
        this.value = value;
    }

    /** A null or empty mime type gives application/octet-stream. */
    public static ContentType createContentType(String mimeType) {
        return mimeType == null || mimeType.length() == 0 ? DEFAULT_BINARY : new ContentType(mimeType);
    }

    public String getMimeType() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
