package com.upload.sdk.android.core.model.upload.param;

import com.obderia.sdk.client.core.http.ContentType2;

import java.io.File;
import java.util.Map;

/**
 * Parameters of one request: the values its body (or query) carries, the arguments of its
 * RequestType's path format, and the file and content type the error log reports.
 */
public abstract class UploadParameter {

    private final File file;
    private final ContentType2 contentType;

    protected UploadParameter(File file, ContentType2 contentType) {
        this.file = file;
        this.contentType = contentType;
    }

    public abstract Map<String, Object> getParams();

    public String getUploadPathArgument() {
        return "";
    }

    public String getConfigPathArgument() {
        return "";
    }

    public File getFile() {
        return file;
    }

    public String getContentType() {
        return contentType.getValue();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + getParams();
    }
}
