package com.prirator.android.components.mt.sdk;

import java.io.Serializable;

/**
 * A name and a value, e.g. one form field or query parameter of an HTTP request.
 */
public class KeyValue implements Serializable {

    private String key;
    private String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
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
