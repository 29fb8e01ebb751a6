package com.prirator.android.lib.capability.json;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON to objects and back (with fastjson). Parsing never throws: text that does not fit the
 * asked type gives null.
 */
public class GsonHelper {

    /**
     * Parses JSON text into clazz. For String the text itself comes back (a JSON string literal is
     * unquoted first); for Object a JSON value comes back as fastjson objects, anything else as
     * the text. Null, empty or unparsable text gives null.
     */
    public static <T> T toType(String json, Class<T> clazz) {
        if (json == null || json.length() == 0 || clazz == null) {
            return null;
        }
        try {
            if (clazz == String.class) {
                String text = json.trim().startsWith("\"") ? JSON.parseObject(json, String.class) : json;
                return clazz.cast(text);
            }
            if (clazz == Object.class) {
                try {
                    return clazz.cast(JSON.parse(json));
                } catch (RuntimeException e) {
                    // not JSON: the text itself
                    return clazz.cast(json);
                }
            }
            return JSON.parseObject(json, clazz);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Same as toType(String, Class) for a value that may already be parsed (a reply field read
     * as Object): text is parsed, anything else is converted to clazz.
     */
    public static <T> T toType(Object json, Class<T> clazz) {
        if (json == null || json instanceof String) {
            return toType((String) json, clazz);
        }
        if (clazz == null) {
            return null;
        }
        if (clazz.isInstance(json)) {
            return clazz.cast(json);
        }
        return toType(JSON.toJSONString(json), clazz);
    }

    /**
     * Parses a JSON array into an ArrayList of clazz; null when the text is empty or not such an
     * array.
     */
    public static <T> List<T> toArray(String json, Class<T> clazz) {
        if (json == null || json.length() == 0 || clazz == null) {
            return null;
        }
        try {
            List<T> list = JSON.parseArray(json, clazz);
            return list == null ? null : new ArrayList<T>(list);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The object as JSON text; "" for null or when it cannot be written.
     */
    public static String toJson(Object object) {
        if (object == null) {
            return "";
        }
        try {
            return JSON.toJSONString(object);
        } catch (RuntimeException e) {
            return "";
        }
    }
}
