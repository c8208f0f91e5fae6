/*
 * Adds delivery of response headers to the signing contract, so implementors do both.
 */
package com.a.a.a.a.callback;

import java.util.Map;

public interface ResponseListener extends RequestSigner {

    void onHeaders(Map<String, String> headers);

}
