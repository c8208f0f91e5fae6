/*
 * Holds an uploaded video's processing status and cover list, which UnitResponseBody reads: a
 * non-null status completes its reply and the first cover becomes its entry.
 */
package com.upload.sdk.android.core.model.response;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Status of an uploaded video and, once done, its covers.
 */
@Data
public class UnitInfo {
    private VideoStatus status;
    /**
     * Final and set here, so the list is never null and grows only through addCover; while empty,
     * UnitResponseBody gives no entry.
     */
    private final List<CoverInfo> covers = new ArrayList<>();

    public void addCover(CoverInfo cover) {
        covers.add(cover);
    }

    public enum VideoStatus {
        WAITING, PROCESSING, DONE, FAILED;

        /**
         * Unknown text counts as still processing.
         */
        public static VideoStatus fromStatus(String status) {
            for (VideoStatus value : values()) {
                if (value.name().equalsIgnoreCase(status)) {
                    return value;
                }
            }
            // Null or unlisted text such as "queued" yields PROCESSING, while matching ignores
            // case, so "done" gives DONE.
            return PROCESSING;
        }
    }

    @Data
    public static class CoverInfo {
        private String videoId;
        private String path;
    }
}
