package com.upload.sdk.android.core.model.response;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Reply of the configuration and log calls: {code, sos, message}.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class ApiResponse extends ResponseBody {
    private int code;
    private boolean sos;
    private MessageInfo message;

    @Override
    public boolean isCompleted() {
        return code == 200;
    }
}
