package com.upload.sdk.android.core.model.response;

import com.a.a.a.a.model.ResourceEntry;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Reply body of the validate call; its entry is the first cover's video id and path.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class UnitResponseBody extends ResponseBody {
    private UnitInfo unitInfo;

    @Override
    public boolean isCompleted() {
        return unitInfo.getStatus() != null;
    }

    public ResourceEntry getEntry() {
        if (unitInfo.getCovers().isEmpty()) {
            return null;
        }
        UnitInfo.CoverInfo cover = unitInfo.getCovers().get(0);
        return new ResourceEntry(cover.getVideoId(), cover.getPath());
    }

    @Override
    public ResourceEntry getResult() {
        return getEntry();
    }
}
