package com.media.upload.android.sdk.model;

/**
 * Where the upload service runs: bare host names for the session call (server), the chunk and
 * validate calls (upload server) and error logs (ud server), reached over https on the default
 * port unless a protocol and port are given.
 */
public class Environment {

    private final String serverUrl;
    private final String uploadServer;
    private final String udServer;
    private final String countryCode;
    private final String protocol;
    private final int port;

    public Environment(String serverUrl, String uploadServer, String udServer, String countryCode) {
        this(serverUrl, uploadServer, udServer, countryCode, "https", -1);
    }

    public Environment(String serverUrl, String uploadServer, String udServer, String countryCode,
                       String protocol, int port) {
        this.serverUrl = serverUrl;
        this.uploadServer = uploadServer;
        this.udServer = udServer;
        this.countryCode = countryCode;
        this.protocol = protocol;
        this.port = port;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getUploadServer() {
        return uploadServer;
    }

    public String getUdServer() {
        return udServer;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getProtocol() {
        return protocol;
    }

    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        return Environment.class.getSimpleName() + "{server=" + serverUrl + ", uploadServer=" + uploadServer
                + ", udServer=" + udServer + ", countryCode=" + countryCode + ", " + protocol + ":" + port + "}";
    }
}
