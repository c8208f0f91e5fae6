/*
 * Holds a client's code, version and user id as a mutable bean; the two-argument constructor fills
 * code and version and leaves the user id null until setUserId is called. toCodeVersionString
 * joins code and version with a slash, and toString lists all three fields.
 */
package com.a.a.a.a.model;

public class ClientInfo {

    private String code;
    private String version;
    private String userId;

    public ClientInfo() {
    }

    public ClientInfo(String code, String version) {
        this.code = code;
        this.version = version;
        this.userId = null;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * 클라이언트 코드, 버전값을 반환한다.
     *
     * @return "클라이언트코드/클라이언트버전" 문자열
     */
    public String toCodeVersionString() {
        // A null field prints as the text null, so code "app" with no version gives "app/null".
        return String.format("%s/%s", code, version);
    }

    @Override
    public String toString() {
        return ClientInfo.class.getSimpleName() +
                "{code=" + code +
                ", version=" + version +
                ", userId=" + userId + "}";
    }
}
