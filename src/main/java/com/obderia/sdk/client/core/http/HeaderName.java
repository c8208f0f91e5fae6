package com.obderia.sdk.client.core.http;

/**
 * HTTP header names the request bodies and the executor set.
 */
public enum HeaderName {
    CONTENT_TYPE("Content-Type"),
    CONTENT_LENGTH("Content-Length"),
    CONTENT_DISPOSITION("Content-Disposition"),
    CONTENT_TRANSFER_ENCODING("Content-Transfer-Encoding"),
    CONNECTION("Connection");

    private final String value;

    HeaderName(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
