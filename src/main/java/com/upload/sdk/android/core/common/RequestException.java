package com.upload.sdk.android.core.common;

/**
 * A reply that says the request failed; UploadRequest does not retry it.
 */
public class RequestException extends RuntimeException {

    public RequestException(String message) {
        super(message);
    }
}
