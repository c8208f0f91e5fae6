package com.naver.plug.moot.api.request;

import com.naver.plug.core.api.PlugError;

/**
 * Receives the error of a failed moot call.
 */
public interface MootRequestListener {
    void onError(PlugError error);
}
