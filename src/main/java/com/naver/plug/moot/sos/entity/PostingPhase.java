package com.naver.plug.moot.sos.entity;

/**
 * Where a posting step stands.
 */
public enum PostingPhase {
    PHOTO_UPLOAD,
    VIDEO_UPLOAD,
    API_CALL,
    DONE,
    CANCEL,
}
