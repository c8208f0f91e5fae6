/*
 * Stand-in for the volley extensions library (not taken from a registry): a small working
 * replacement written from its callers. Turns a Volley network response into a typed result.
 */
package com.navercorp.volleyextensions.volleyer.response.parser;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

public interface NetworkResponseParser {
    <T> Response<T> parseNetworkResponse(NetworkResponse response, Class<T> clazz);
}
