package com.upload.sdk.android.core.model.response;

import android.text.TextUtils;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Reply body of the session call; complete when it holds a key.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class DetailResponseBody extends ResponseBody {
    private DetailInfo detailInfo;

    @Override
    public boolean isCompleted() {
        return !TextUtils.isEmpty(detailInfo.getKey());
    }
}
