/*
 * Builds the body of the session call as an UploadParameter with JSON content type. Its params map
 * carries the user id, the title, the file's name and the size passed in.
 */
package com.media.upload.android.sdk.model.request.params;

import com.obderia.sdk.client.core.http.ContentType2;
import com.upload.sdk.android.core.model.upload.param.UploadParameter;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The video session call: who uploads which file of what size.
 */
public class SessionParams extends UploadParameter {

    private final String userId;
    private final String title;
    private final long size;

    public SessionParams(String userId, String title, File file, long size) {
        super(file, ContentType2.APPLICATION_JSON_TYPE);
        this.userId = userId;
        this.title = title;
        this.size = size;
    }

    @Override
    public Map<String, Object> getParams() {
        // A LinkedHashMap keeps keys in insertion order, so the body lists its fields in the order
        // they are put here.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("userId", userId);
        params.put("title", title);
        params.put("fileName", getFile().getName());
        // Sends the size given to the constructor, not the file's length on disk, which UnitParams
        // reads instead.
        params.put("fileSize", size);
        return params;
    }
}
