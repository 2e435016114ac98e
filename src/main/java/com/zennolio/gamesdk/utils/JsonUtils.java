/*
 * Wraps one shared Gson instance for converting objects to and from JSON; a JsonSyntaxException is
 * printed and turned into a null result.
 */
package com.zennolio.gamesdk.utils;

import com.google.gson.Gson;
import com.google.gson.JsonNull;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class JsonUtils {
    private static Gson gson = new Gson();

    public static String toJson(Object entity) {
        if(entity == null){
            // A null entity is written as JsonNull, so the result is the text "null" rather than a
            // null reference.
            return gson.toJson(JsonNull.INSTANCE);
        }
        try {
            return gson.toJson(entity);
        }catch (JsonSyntaxException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns Object, so callers cast the result; use the Type overload below for generic types
     * such as lists, which a Class cannot describe.
     */
    public static <T> Object fromJson(String jsonString, Class<T> type) {
        try {
            return gson.fromJson(jsonString, type);
        }catch (JsonSyntaxException e){
            e.printStackTrace();
        }
        return null;
    }

    public static Object fromJson(String jsonString, Type type) {
        try {
            return gson.fromJson(jsonString, type);
        }catch (JsonSyntaxException e){
            e.printStackTrace();
        }
        return null;
    }


}
