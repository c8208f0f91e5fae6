package com.upload.sdk.android.core.model.response;

import lombok.Data;

/**
 * A video upload session; its key is the upload id every later call carries.
 */
@Data
public class DetailInfo {
    private String key;
    private int serviceId;
    private long sessionTime;
    private long sessionExpireTime;

    public String getUploadId() {
        return key;
    }
}
