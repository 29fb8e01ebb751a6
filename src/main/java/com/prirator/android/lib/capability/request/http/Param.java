package com.prirator.android.lib.capability.request.http;

/**
 * One request parameter. The value is kept as text: numbers and booleans are written with
 * String.valueOf, and null becomes "" so it is sent as an empty parameter.
 */
public class Param {

    private String key;
    private String value;

    public Param(String key, Object value) {
        this.key = key;
        this.value = value == null ? "" : String.valueOf(value);
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
