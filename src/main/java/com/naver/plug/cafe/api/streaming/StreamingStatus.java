/*
 * Maps numeric streaming status codes to named constants, each with its own description.
 */
package com.naver.plug.cafe.api.streaming;

import android.support.annotation.Keep;

@Keep
public enum StreamingStatus {

    /**
     * Code -1 is outside every other code here, so the fallback never matches a real status by
     * accident.
     */
    UNKNOWN(-1, "unknown"),

    ASSIGN_CHANNEL(0, "채널 할당됨"),
    ON_AIR(1, "라이브 시작"),
    STOP(2, "라이브 종료"),
    ENCODING(3, "인코딩 중"),
    VIDEO(4, "비디오"),
    DELETED_VIDEO(5, "삭제된 비디오"),

    PUBLISH_DROPPED(10000, "가용량 문제로 우선순위 낮은 채널 송출 드랍"),
    VOD_GENERATE_FAILED(10001, "VOD 생성 실패"),
    BLOCK_STREAMING(10002, "라이브 게시 중단 처리"),
    BLOCK_VIDEO(10003, "동영상 게시 중단 처리"),
    INVALID_KEY_FRAME_INTERVAL(10004, "송출 key frame 간격이 4초 이상일 때, 송출 중단"),
    ;

    public final int code;
    public final String desc;

    StreamingStatus(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * Scans the constants in order. from(4) gives VIDEO, while a code with no match, such as 6,
     * gives UNKNOWN, as does -1 itself.
     */
    public static StreamingStatus from(int value) {
        for (StreamingStatus status : values()) {
            if (status.code == value) {
                return status;
            }
        }
        return UNKNOWN;
    }
}
