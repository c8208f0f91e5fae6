package com.upload.sdk.android.core.model.response;

import lombok.Data;

/**
 * Reply of one chunk upload: whether the server took chunk chunkIndex of chunkSize bytes.
 */
@Data
public class ChunkResult {
    private boolean result;
    private int chunkIndex;
    private int chunkSize;
}
