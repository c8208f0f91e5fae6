/*
 * Pairs each upload failure with a fixed caller-facing message. getLogMessage prefixes that
 * message with the constant's name in brackets, so a log line can be matched to its code.
 */
package com.media.upload.android.sdk.constants;

/**
 * Failures the upload library reports: a message for the caller and a tagged one for the log.
 */
public enum ErrorCode {
    INCORRECT_CONTEXT("Context is null."),
    INCORRECT_ENVIRONMENT("Environment is null."),
    INCORRECT_CACHE_ROOT_DIRECTORY("Cache root directory is null."),
    INCORRECT_SERVICE_CODE("Service code is empty."),
    INCORRECT_SERVICE_VERSION("Service version is empty."),
    INIT_REQUIRED("UploadManager is not initialized."),
    NETWORK_CONNECTION_REQUIRED("No network connection."),
    SERVICE_USER_ID_REQUIRED("Service user id is not set."),
    INCORRECT_CHUNK_SIZE("Chunk size must be positive."),
    FILE_NOT_EXIST("File does not exist."),
    NO_SUCCESS_RESPONSE("No success response."),
    PREPARATION_FAILURE("Upload preparation failed.");

    private final String message;

    ErrorCode(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Built on each call from name() and the message. For example, FILE_NOT_EXIST gives
     * "[FILE_NOT_EXIST] File does not exist.", so renaming a constant changes its log text too.
     */
    public String getLogMessage() {
        return "[" + name() + "] " + message;
    }
}
