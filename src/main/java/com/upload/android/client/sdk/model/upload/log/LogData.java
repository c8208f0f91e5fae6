package com.upload.android.client.sdk.model.upload.log;

import com.media.upload.android.sdk.constants.LogLevel;
import com.obderia.sdk.client.core.http.ContentType2;
import com.upload.sdk.android.core.model.upload.param.UploadParameter;

import java.util.Locale;
import java.util.Map;

/**
 * One log entry: its fields go out as the JSON body, under the path of its level.
 */
public class LogData extends UploadParameter {

    private final LogLevel logLevel;
    private final Map<String, Object> contents;

    public LogData(LogLevel logLevel, Map<String, Object> contents) {
        super(null, ContentType2.APPLICATION_JSON_TYPE);
        this.logLevel = logLevel;
        this.contents = contents;
    }

    @Override
    public Map<String, Object> getParams() {
        return contents;
    }

    @Override
    public String getConfigPathArgument() {
        return logLevel.name().toLowerCase(Locale.US);
    }
}
