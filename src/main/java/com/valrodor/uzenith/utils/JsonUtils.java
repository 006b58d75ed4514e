/*
 * Wraps fastjson so that serialising and parsing never throw to the caller: every failure prints a
 * stack trace and yields a fallback value instead, which is an empty JSON text, null, an empty
 * list or map, or false. The methods share no state and can be called in any order.
 */
package com.valrodor.uzenith.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsonUtils {

    /**
     * Null gives "{}". If serialisation throws, collections, iterators, enumerations and arrays
     * fall back to "[]" so the text still reads as an array; any other object keeps the initial
     * "{}".
     */
    public static String toJson(Object object) {
        String json = "{}";
        if (object == null) {
            return json;
        }
        try {
            json = JSON.toJSONString(object);
        } catch (Exception e) {
            e.printStackTrace();
            if (object instanceof Collection || object instanceof Iterator
                    || object instanceof Enumeration
                    || object.getClass().isArray()) {
                json = "[]";
            }
        }
        return json;
    }

    /**
     * Null or empty input and any parse failure all return null, so callers must check the result.
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        T t = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                t = JSON.parseObject(json, classOfT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return t;
    }

    /**
     * Takes a java.lang.reflect.Type rather than a Class so generic targets can be described; the
     * fallback rules are the same as in fromJson.
     */
    public static <T> T fromJsonType(String json, Type typeOfT) {
        T t = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                t = JSON.parseObject(json, typeOfT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return t;
    }

    /**
     * Empty input or a parse failure returns the empty ArrayList made here rather than null.
     */
    public static <T> List<T> fromJsonArray(String json, Class<T> classOfT) {
        List<T> list = new ArrayList<T>();
        if (!TextUtils.isEmpty(json)) {
            try {
                list = JSON.parseArray(json, classOfT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Keys and non-null values are turned into text with String.valueOf, e.g. {"a":5} maps "a" to
     * "5"; null values stay null. A top-level array fails the Map cast and, like any parse error,
     * leaves the map empty.
     */
    public static Map<String, String> jsonToMap(String json) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            Object parsed = JSON.parse(json);
            if (parsed != null) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) parsed).entrySet()) {
                    Object value = entry.getValue();
                    map.put(String.valueOf(entry.getKey()), value == null ? null : String.valueOf(value));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * True only when parsing into typeOfT does not throw; empty input is false.
     */
    public static boolean isValidJson(String json, Type typeOfT) {
        boolean valid = false;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSON.parseObject(json, typeOfT);
                valid = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return valid;
    }
}
