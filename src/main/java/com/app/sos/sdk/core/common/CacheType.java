package com.app.sos.sdk.core.common;

/**
 * The kinds of cache file under <cache root>/sos: the folder each lives in and its extension.
 */
public enum CacheType {
    META_DATA("meta", "json"),
    GEOIPLOCATION_DATA("geoip", "json"),
    SOS_VERSION_INFO_DATA("version", "json");

    private final String groupDirName;
    private final String fileExtension;

    CacheType(String groupDirName, String fileExtension) {
        this.groupDirName = groupDirName;
        this.fileExtension = fileExtension;
    }

    public String getGroupDirName() {
        return groupDirName;
    }

    public String getFileExtension() {
        return fileExtension;
    }
}
