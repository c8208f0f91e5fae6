/*
 * Contract for signing one string or a whole parameter map.
 */
package com.a.a.a.a.callback;

import java.util.Map;

public interface RequestSigner {

    String sign(String input);

    Map<String, Object> signParams(Map<String, Object> input);

}
