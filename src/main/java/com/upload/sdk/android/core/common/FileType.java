package com.upload.sdk.android.core.common;

/**
 * Kind of file an upload carries, stored by code in the cached upload metadata.
 */
public enum FileType {
    IMAGE(0),
    VIDEO(1);

    private final int code;

    FileType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static FileType fromCode(int code) {
        for (FileType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
