package com.upload.sdk.android.core.common;

/**
 * How a list of upload tasks runs: one after another or on the parallel pool.
 */
public enum ExecutionMode {
    SEQUENTIAL(0),
    PARALLEL(1);

    private final int code;

    ExecutionMode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static ExecutionMode fromCode(int code) {
        for (ExecutionMode mode : values()) {
            if (mode.code == code) {
                return mode;
            }
        }
        return null;
    }
}
