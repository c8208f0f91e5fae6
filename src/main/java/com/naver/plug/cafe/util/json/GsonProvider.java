/*
 * Builds one Gson, created on first use, that writes nulls and reads Post.Content with Post's
 * deserializer. Targets of type Map<String, Object> are read through ObjectDeserializer, which
 * walks the JSON tree recursively. Arrays become ArrayLists, objects become LinkedTreeMaps that
 * keep key order, and primitives become Boolean, String, Long or Double.
 */
package com.naver.plug.cafe.util.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.naver.plug.moot.model.Post.Post;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GsonProvider {
    static Gson gson;

    public static Gson getGson() {
        // Built on the first call and reused by every later call.
        if (gson == null) {
            gson = new GsonBuilder()
                    .serializeNulls()
                    .registerTypeAdapter(
                            new TypeToken<Map<String, Object>>() {}.getType(),
                            new ObjectDeserializer()
                    )
                    .registerTypeAdapter(Post.Content.class, new Post.PostDeserializer())
                    .create();
        }
        return gson;
    }


    public static class ObjectDeserializer implements JsonDeserializer<Object> {
        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            return deserializeMap(json, typeOfT, context);
        }

        public Map<String, Object> deserializeMap(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // For an array or a primitive, the result is not a Map and this cast throws
            // ClassCastException.
            return (Map<String, Object>) toJavaObject(json);
        }

        public Object toJavaObject(JsonElement json) {
            Object javaObj = null;
            if (json.isJsonArray()) { // array 객체로 등록

                List<Object> javaArray = new ArrayList<>();
                for (JsonElement jsonElement : json.getAsJsonArray()) {
                    javaArray.add(toJavaObject(jsonElement));
                }
                javaObj = javaArray;

            } else if (json.isJsonObject()) { // Map 객체로 등록

                Map<String, Object> javaMap = new LinkedTreeMap<String, Object>();
                for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                    String key = entry.getKey();
                    Object value = toJavaObject(entry.getValue());
                    javaMap.put(key, value);
                }
                javaObj = javaMap;
            } else if (json.isJsonPrimitive()) { // primitive 객체로 등록
                JsonPrimitive prim = json.getAsJsonPrimitive();
                if (prim.isBoolean()) {
                    javaObj = prim.getAsBoolean();
                } else if (prim.isString()) {
                    javaObj = prim.getAsString();
                } else if (prim.isNumber()) { // number

                    Number num = prim.getAsNumber();
                    // Whole values become Long and the rest Double: 3 passes 3.0 == 3 and gives
                    // 3L, while 2.5 fails 2.5 == 2 and stays 2.5.
                    if (num.doubleValue() == num.longValue()) {
                        javaObj = num.longValue();
                    } else {
                        javaObj = num.doubleValue();
                    }
                }
            }

            // JsonNull matches no branch, so it yields null.
            return javaObj;
        }
    }
}
