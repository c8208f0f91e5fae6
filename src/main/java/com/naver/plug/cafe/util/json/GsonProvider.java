package com.naver.plug.cafe.util.json;

import com.google.gson.Gson;
import com.google.gson.e;
import com.google.gson.h;
import com.google.gson.i;
import com.google.gson.internal.f;
import com.google.gson.j;
import com.google.gson.o;
import com.naver.plug.moot.model.Post.Post;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds one Gson, built on the first getGson call and reused afterwards.
 */
public class GsonProvider {
    static Gson gson;

    public static Gson getGson() {
        if (gson == null) {
            // Built with ObjectDeserializer for the Map<String, Object> type token and
            // PostDeserializer for Post.Content.
            gson = new e()
                    .a()
                    .a(
                            new com.google.gson.b.a_2<Map<String, Object>>() {}.b(),
                            new ObjectDeserializer()
                    )
                    .a(Post.Content.class, new Post.PostDeserializer())
                    .b();
        }
        return gson;
    }


    /**
     * Rebuilds a JSON tree as plain Java values. The method recurses, so nested arrays and objects
     * become nested lists and maps.
     */
    public static class ObjectDeserializer implements i {
        @Override
        public Object deserialize(j json, Type typeOfT, h context) {
            return deserializeMap(json, typeOfT, context);
        }

        public Map<String, Object> deserializeMap(j json, Type typeOfT, h context) {
            return (Map<String, Object>) toJavaObject(json);
        }

        public Object toJavaObject(j json) {
            Object javaObj = null;
            if (json.h()) { // array 객체로 등록

                List<Object> javaArray = new ArrayList<>();
                for (j jsonElement : json.m()) {
                    javaArray.add(toJavaObject(jsonElement));
                }
                javaObj = javaArray;

            } else if (json.i()) { // Map 객체로 등록

                Map<String, Object> javaMap = new f<String, Object>();
                for (Map.Entry<String, j> entry : json.l().a()) {
                    String key = entry.getKey();
                    Object value = toJavaObject(entry.getValue());
                    javaMap.put(key, value);
                }
                javaObj = javaMap;
            } else if (json.j()) { // primitive 객체로 등록
                o prim = json.n();
                if (prim.a()) {
                    javaObj = prim.g();
                } else if (prim.q()) {
                    javaObj = prim.c();
                } else if (prim.p()) { // number

                    Number num = prim.b();
                    // Whole numbers become Long and others Double: 3.0 gives 3L, 2.5 gives 2.5.
                    if (num.doubleValue() == num.longValue()) {
                        javaObj = num.longValue();
                    } else {
                        javaObj = num.doubleValue();
                    }
                }
            }

            // An element, or a primitive, that matches none of the branches yields null.
            return javaObj;
        }
    }
}
