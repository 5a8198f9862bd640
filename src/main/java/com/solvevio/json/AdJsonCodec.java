package com.solvevio.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Gson conversions of ad objects: to JSON text, to org.json objects, and lists back from text.
 */
public class AdJsonCodec {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static JSONObject parse(String json) throws JSONException {
        return new JSONObject(json);
    }

    public static <T> List<T> fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, TypeToken.getParameterized(List.class, type).getType());
    }
}
