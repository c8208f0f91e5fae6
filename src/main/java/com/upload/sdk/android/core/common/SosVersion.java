package com.upload.sdk.android.core.common;

/**
 * Versions of the upload library, oldest first, so compareTo orders them. The code is what the
 * version cache file stores.
 */
public enum SosVersion {
    V_1_1_0("1.1.0", 10100);

    private final String versionName;
    private final int versionCode;

    SosVersion(String versionName, int versionCode) {
        this.versionName = versionName;
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public int getCode() {
        return versionCode;
    }

    public static SosVersion fromCode(int code) {
        for (SosVersion version : values()) {
            if (version.versionCode == code) {
                return version;
            }
        }
        return null;
    }
}
