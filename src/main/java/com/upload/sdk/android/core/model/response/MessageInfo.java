package com.upload.sdk.android.core.model.response;

import lombok.Data;

/**
 * The "message" of a configuration or log reply: the caller's address, country and log server.
 */
@Data
public class MessageInfo {
    private String id;
    private String url;
    private String ipAddr;
    private String countryCode;
    private String udServer;
    private long expireTime;
}
