package com.media.upload.android.sdk.constants;

import com.upload.sdk.android.core.common.RequestType;

/**
 * Level of a log sent through UploadManager.dispatchLog; each level goes to the log dispatch
 * call under its own path.
 */
public enum LogLevel {
    ERROR;

    public RequestType getPath() {
        return RequestType.ERROR_LOG_DISPATCH;
    }
}
