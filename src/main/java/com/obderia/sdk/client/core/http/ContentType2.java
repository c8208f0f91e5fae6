/*
 * Maps each request body or part type to the MIME string getValue returns, which UploadParameter
 * reports as its content type.
 */
package com.obderia.sdk.client.core.http;

/**
 * Content types of request bodies and parts.
 */
public enum ContentType2 {
    TEXT_PLAIN_TYPE("text/plain"),
    APPLICATION_OCTET_STREAM_TYPE("application/octet-stream"),
    APPLICATION_X_WWW_FORM_URLENCODED("application/x-www-form-urlencoded"),
    MULTIPART_FORM_DATA("multipart/form-data"),
    APPLICATION_JSON_TYPE("application/json"),
    /**
     * Has the same string as MULTIPART_FORM_DATA, so only the enum constant, never getValue, tells
     * a video part from other multipart bodies.
     */
    VIDEO_MULTIPART_FORM_DATA("multipart/form-data"),
    GRAPH_QL_QUERY("application/graphql");

    private final String value;

    ContentType2(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
