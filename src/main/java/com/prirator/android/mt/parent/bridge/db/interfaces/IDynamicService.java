/*
 * Declares a single operation that clears stored data for one child id.
 */
package com.prirator.android.mt.parent.bridge.db.interfaces;

public interface IDynamicService {
    void clear(String childId);
}
