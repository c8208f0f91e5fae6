package com.naver.plug.moot.model.sos;

/**
 * An upload failure: a result code and a message.
 */
public class SosError {
    private final int resultCode;
    private final String message;

    public SosError(int resultCode, String message) {
        this.resultCode = resultCode;
        this.message = message;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }
}
