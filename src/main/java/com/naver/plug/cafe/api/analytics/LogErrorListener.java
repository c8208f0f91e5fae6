/*
 * Logs each failed analytics request by writing the Volley error's message through JackpotLogger's
 * logger. A single shared instance serves every request.
 */
package com.naver.plug.cafe.api.analytics;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class LogErrorListener implements Response.ErrorListener {

    private static final LogErrorListener instance = new LogErrorListener();

    private LogErrorListener() {
    }

    public static Response.ErrorListener getInstance() {
        return instance;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        JackpotLogger.logger.log(error.getMessage(), new Object[0]);
    }
}
