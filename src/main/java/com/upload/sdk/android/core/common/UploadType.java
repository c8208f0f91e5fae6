package com.upload.sdk.android.core.common;

/**
 * Whether a file goes up whole or in chunks; chooses the executors in UploadManager.
 */
public enum UploadType {
    NORMAL(0),
    CHUNK(1);

    private final int code;

    UploadType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static UploadType fromCode(int code) {
        for (UploadType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
