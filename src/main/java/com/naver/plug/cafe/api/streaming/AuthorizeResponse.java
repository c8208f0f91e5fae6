package com.naver.plug.cafe.api.streaming;

import android.support.annotation.Keep;

import com.naver.plug.core.api.Response;

/**
 * Answer of /streaming/authorize: whether the user may stream, has agreed to the terms (else the
 * agreement page to show), may use the self camera, and the publish time (seconds) after which a
 * finished stream is offered for upload.
 */
@Keep
public class AuthorizeResponse extends Response {
    public boolean authority;
    public boolean agree;
    public String agreementUrl;
    public boolean selfCamera;
    public int publishActiveTime;
}
