package com.naver.plug.cafe.ui.write.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * One block of an article body: a Text, an ImageAttachment or a VideoAttachment. In JSON each block
 * carries its kind in "type" ("text", "image" or "video").
 */
public abstract class Content {
    public static final String TEXT = "text";
    public static final String IMAGE = "image";
    public static final String VIDEO = "video";

    /**
     * Reads and writes article bodies: a List of Content comes back as the right subclasses.
     */
    public static final Gson GSON = new GsonBuilder().registerTypeAdapter(Content.class, new Deserializer()).create();

    public final String type;

    protected Content(String type) {
        this.type = type;
    }

    /**
     * Picks the subclass by "type". An unknown kind gives null, which the article view skips.
     * Writing uses each block's own class, so its fields are kept.
     */
    public static class Deserializer implements JsonDeserializer<Content>, JsonSerializer<Content> {
        @Override
        public JsonElement serialize(Content src, Type typeOfSrc, JsonSerializationContext context) {
            return context.serialize(src, src.getClass());
        }

        @Override
        public Content deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonObject object = json.getAsJsonObject();
            String type = object.has("type") ? object.get("type").getAsString() : TEXT;
            if (TEXT.equals(type)) {
                return context.deserialize(json, Text.class);
            } else if (IMAGE.equals(type)) {
                return context.deserialize(json, ImageAttachment.class);
            } else if (VIDEO.equals(type)) {
                return context.deserialize(json, VideoAttachment.class);
            }
            return null;
        }
    }
}
