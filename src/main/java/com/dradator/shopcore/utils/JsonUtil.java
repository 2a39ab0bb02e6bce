/*
 * Wraps one shared Gson, built once in the static block, that writes null fields and formats dates
 * as yyyy-MM-dd HH:mm:ss. The parse and serialize helpers return null instead of throwing on any
 * exception, except toJsonMap, which lets Gson errors propagate.
 */
package com.dradator.shopcore.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.AbstractMap;
import java.util.List;

public final class JsonUtil {
    public static Gson gson;

    static {
        gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
            try {
                return gson.fromJson(json, classOfT);
            } catch (Exception e) {
                return null;
            }
    }

    public static <T> T fromJsonType(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> String toJson(T t) {
        try {
            return gson.toJson(t);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJsonMap(AbstractMap map) {
        return gson.toJson(map);
    }

    /**
     * The type must describe the whole list, for example a Gson TypeToken of List<Item>. The
     * result is an unchecked cast to List<T>.
     */
    public static <T> List<T> fromJsonList(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }
}
