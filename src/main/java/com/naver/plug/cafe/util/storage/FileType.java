/*
 * Names the storage subdirectory that StorageFactory creates for each kind of file.
 */
package com.naver.plug.cafe.util.storage;

public enum  FileType {
    FILE,
    PHOTO,
    IMAGE,
    VIDEO,
    UNSENT_TEXT,
    API_PRELOAD,
    TEMP,
}
