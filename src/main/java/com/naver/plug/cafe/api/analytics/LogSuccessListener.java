/*
 * Logs each successful analytics request by writing the parsed result_code and result_data message
 * through JackpotLogger's logger. The constructor is private, so getInstance always returns the
 * one shared instance.
 */
package com.naver.plug.cafe.api.analytics;

import com.android.volley.Response;

final class LogSuccessListener implements Response.Listener<JackpotLogger.JackpotResponse> {

    private static final LogSuccessListener instance = new LogSuccessListener();

    private LogSuccessListener() {
    }

    public static Response.Listener<JackpotLogger.JackpotResponse> getInstance() {
        return instance;
    }

    @Override
    public void onResponse(JackpotLogger.JackpotResponse response) {
        JackpotLogger.logger.log("stan++ response : " + response.result_code + " " + response.result_data.message, new Object[0]);
    }
}
