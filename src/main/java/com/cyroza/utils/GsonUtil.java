package com.cyroza.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.List;

/**
 * JSON conversion with one plain Gson: every field counts (no @Expose filtering), nulls are left out.
 */
public class GsonUtil {

    /**
     * Gson instances are thread-safe, so one shared instance serves every caller.
     */
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }

    public static String objectToJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Null for empty or unparsable text.
     */
    public static <T> T jsonToObject(Class<T> clazz, String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Malformed JSON and type mismatches throw JsonParseException subclasses and give
            // null; the JSON text "null" also gives null.
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * type is the list type, e.g. new TypeToken&lt;List&lt;X&gt;&gt;(){}.getType(). Null for
     * empty or unparsable text.
     */
    public static <T> List<T> jsonToList(Type type, String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // type must describe a List; the result is assigned to List<T> without a check.
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
