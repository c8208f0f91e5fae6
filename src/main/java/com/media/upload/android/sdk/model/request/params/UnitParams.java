/*
 * Describes one chunk request of a video upload as a multipart body. From the chunk index and the
 * fixed chunk size it derives the byte range the chunk covers, and the upload id is also the
 * request's path argument.
 */
package com.media.upload.android.sdk.model.request.params;

import com.obderia.sdk.client.core.http.ContentType2;
import com.upload.sdk.android.core.model.upload.param.UploadParameter;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One chunk of a video upload: chunk index of count, each chunkSize bytes long but the last,
 * which is currentSize long. The values are typed as RequestExecutor's video body reads them.
 */
public class UnitParams extends UploadParameter {

    private final String uploadId;
    private final int index;
    private final int count;
    private final int chunkSize;
    private final int currentSize;

    public UnitParams(String uploadId, File file, String userId, int index, int count, int chunkSize, int currentSize) {
        super(file, ContentType2.VIDEO_MULTIPART_FORM_DATA);
        this.uploadId = uploadId;
        this.index = index;
        this.count = count;
        this.chunkSize = chunkSize;
        this.currentSize = currentSize;
    }

    @Override
    public Map<String, Object> getParams() {
        // The cast to long comes before the multiply, so index times chunkSize cannot overflow
        // int. For example, index 3 with chunkSize 1048576 gives start 3145728.
        long start = (long) index * chunkSize;
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("fileName", getFile().getName());
        params.put("fileSize", getFile().length());
        params.put("key", uploadId);
        params.put("chunkIndex", index);
        params.put("chunkCount", count);
        params.put("chunkSize", chunkSize);
        params.put("currentChunkSize", currentSize);
        // This is false when the whole file goes as one chunk (count 1) and true for any count
        // above 1.
        params.put("chunkUpload", count > 1);
        params.put("file", getFile());
        params.put("startByteOffset", start);
        // The end offset is inclusive. With start 3145728 and currentSize 500000 it is 3645727, so
        // the range spans exactly currentSize bytes.
        params.put("endByteOffset", start + currentSize - 1L);
        return params;
    }

    @Override
    public String getUploadPathArgument() {
        return uploadId;
    }
}
