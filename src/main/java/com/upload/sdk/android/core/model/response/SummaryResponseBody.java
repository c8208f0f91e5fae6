/*
 * Reads a chunk reply: ResponseBody.verify() passes it only when chunkResult says the server took
 * the chunk.
 */
package com.upload.sdk.android.core.model.response;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Reply body of a chunk upload.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class SummaryResponseBody extends ResponseBody {
    private ChunkResult chunkResult;

    @Override
    public boolean isCompleted() {
        return chunkResult.isResult();
    }
}
