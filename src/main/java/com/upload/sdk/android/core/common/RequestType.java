package com.upload.sdk.android.core.common;

import com.a.a.a.a.core.UploadManager;
import com.media.upload.android.sdk.model.Environment;

/**
 * The calls the upload library makes: HTTP method and path format of each. Protocol and port are
 * the initialized Environment's (https on its default port unless it says otherwise).
 */
public enum RequestType {
    NORMAL_UPLOAD("POST", "/upload/normal"),
    CHUNK_UPLOAD("POST", "/upload/chunk"),
    CHUNK_UPLOAD_PREPARATION("POST", "/upload/chunk/prepare"),
    GEOIPLOCATION_UPDATE("GET", "/geoip"),
    ERROR_LOG_DISPATCH("POST", "/log/%s"),
    VIDEO_SESSION("POST", "/video/session"),
    VIDEO_UPLOAD("POST", "/video/chunk/%s"),
    VIDEO_VALIDATE("POST", "/video/graphql");

    private final String httpMethod;
    private final String pathFormat;

    RequestType(String httpMethod, String pathFormat) {
        this.httpMethod = httpMethod;
        this.pathFormat = pathFormat;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public String getPathFormat() {
        return pathFormat;
    }

    public String getProtocol() {
        Environment environment = UploadManager.getEnvironment();
        return environment == null ? "https" : environment.getProtocol();
    }

    public int getPort() {
        Environment environment = UploadManager.getEnvironment();
        return environment == null ? -1 : environment.getPort();
    }
}
