/*
 * Serializes the runtime object, subclass fields included, to JSON with a default Gson.
 */
package com.naver.plug.core.model;

import com.google.gson.GsonBuilder;

public class BaseModel {
    public String toJsonString() {
        return new GsonBuilder().create().toJson(this);
    }
}
