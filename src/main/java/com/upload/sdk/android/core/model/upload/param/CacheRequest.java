package com.upload.sdk.android.core.model.upload.param;

import com.obderia.sdk.client.core.http.ContentType2;

import java.io.File;

/**
 * Parameters of one unit of a NORMAL or CHUNK upload, whose progress is cached as metadata under
 * the service name and upload id.
 */
public abstract class CacheRequest extends UploadParameter {

    protected CacheRequest(File file) {
        super(file, ContentType2.MULTIPART_FORM_DATA);
    }

    public abstract String getServiceName();

    public abstract String getUploadId();

    public abstract String getObjectId();

    public abstract int getUnitIndex();

    public abstract int getReadChunkSize();
}
