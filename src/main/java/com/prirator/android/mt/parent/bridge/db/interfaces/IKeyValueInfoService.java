package com.prirator.android.mt.parent.bridge.db.interfaces;

/**
 * Key-value rows stored per user.
 */
public interface IKeyValueInfoService {

    /**
     * Deletes the user's rows.
     */
    void clear(String userId);
}
