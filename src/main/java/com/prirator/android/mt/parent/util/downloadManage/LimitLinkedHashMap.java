/*
 * A LinkedHashMap in insertion order that drops its oldest entry once an insert pushes it over a
 * size limit, 100 by default.
 */
package com.prirator.android.mt.parent.util.downloadManage;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 固定大小的LinkedHashMap
 *
 */
public class LimitLinkedHashMap<K, V> extends LinkedHashMap<K, V> {
    private int MAX_LENGTH = 100;

    public LimitLinkedHashMap() {
        super();
    }

    public LimitLinkedHashMap(int maxLength) {
        this.MAX_LENGTH = maxLength;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry eldest) {
        // Checked after each put: with a limit of 2, putting a, b and then c removes a and leaves
        // b and c.
        return size() > MAX_LENGTH;
    }
}
