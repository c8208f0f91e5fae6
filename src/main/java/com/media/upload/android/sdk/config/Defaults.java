/*
 * Three fixed Environment values, all with country "KR" and, through the four-argument
 * constructor, https on the default port. DEFAULT_ENVIRONMENT is the same object as PRODUCTION,
 * not a copy.
 */
package com.media.upload.android.sdk.config;

import com.media.upload.android.sdk.model.Environment;

/**
 * The upload service's environments. DEFAULT_ENVIRONMENT keeps UploadManager's built-in log
 * server and country.
 */
public final class Defaults {

    public static final Environment DEVELOPMENT =
            new Environment("dev-api.upload.example", "dev-upload.upload.example", "dev-ud.upload.example", "KR");
    public static final Environment STAGING =
            new Environment("stg-api.upload.example", "stg-upload.upload.example", "stg-ud.upload.example", "KR");
    public static final Environment PRODUCTION =
            new Environment("api.upload.example", "upload.upload.example", "ud.upload.example", "KR");
    public static final Environment DEFAULT_ENVIRONMENT = PRODUCTION;

    /**
     * The private constructor keeps this holder from being instantiated, so only its static fields
     * are used.
     */
    private Defaults() {
    }
}
