/*
 * Immutable outcome holder: success() gives succeeded true with a null message, and
 * failure(message) gives false with the given text.
 */
package com.naver.plug.cafe.ui.streaming;

/**
 * 성공 여부와 실패 메시지를 담는 스트리밍 처리 결과.
 */
public class StreamingResult {
    public final boolean succeeded;
    public final String message;

    private StreamingResult(boolean succeeded, String message) {
        this.succeeded = succeeded;
        this.message = message;
    }

    public static StreamingResult success() {
        return new StreamingResult(true, null);
    }

    public static StreamingResult failure(String message) {
        return new StreamingResult(false, message);
    }
}
