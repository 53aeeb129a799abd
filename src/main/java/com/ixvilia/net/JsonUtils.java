/*
 * Small JSON helpers: Gson maps between JSON text and typed objects or lists, and org.json builds
 * or parses JSONObject values. fromJson and toJson use the shared static Gson, while parseList
 * makes its own. Only parseJsonObject catches bad input, returning null; on the Gson paths the
 * exceptions reach the caller.
 */
package com.ixvilia.net;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    private static Gson gson = new Gson();
    
    public static <T> T fromJson(String json, Class<T> type) {
        if (gson != null) {
            return gson.fromJson(json, type);
        }
        return null;
    }
    
    public static String toJson(Object obj) {
        if (gson != null) {
            return gson.toJson(obj);
        }
        return null;
    }
    
    public static <T> List<T> parseList(String json, Class<T> elementType) {
        Gson gson = new Gson();
        List<T> list = new ArrayList<>();
        JsonParser parser = new JsonParser();
        // The top-level value must be a JSON array, and each element is converted into elementType
        // on its own.
        JsonArray jsonArray = parser.parse(json).getAsJsonArray();
        for (JsonElement element : jsonArray) {
            T obj = gson.fromJson(element, elementType);
            list.add(obj);
        }
        return list;
    }
    
    public static String mapToJson(Map<String, String> map) {
        return new JSONObject(map).toString();
    }
    
    public static JSONObject parseJsonObject(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    
}
