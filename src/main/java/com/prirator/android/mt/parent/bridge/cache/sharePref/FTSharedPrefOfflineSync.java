/*
 * Records, per user, whether the last offline sync of notices or of work succeeded and the time of
 * that sync. Each entry is keyed by a constant with the user id appended.
 */
package com.prirator.android.mt.parent.bridge.cache.sharePref;

import android.content.Context;

import com.prirator.android.lib.capability.cache.BaseSharedPreference;

public class FTSharedPrefOfflineSync extends BaseSharedPreference {
    public static String NOTICE_TIMESTAMP = "notice_timestamp";
    public static String NOTICE_OFFLINE_SYNC_SUCCESS = "notice_offline_sync_success";
    public static String WORK_TIMESTAMP = "work_timestamp";
    public static String WORK_OFFLINE_SYNC_SUCCESS = "work_offline_sync_success";

    public FTSharedPrefOfflineSync(Context context, String prefName) {
        super(context, prefName);
    }

    public void setLastOfflineSyncSuccess(String key, boolean success) {
        saveBoolean(key, success);
    }

    public boolean getLastOfflineSyncSuccess(String key) {
        return getBoolean(key, false);
    }

    /**
     * 仅在对应类型上次离线同步成功时保存时间戳
     */
    public void setLastOfflineTime(String key, String UserId, long time) {
        // Only the notice and work timestamp keys are looked up; any other key leaves success
        // false, and nothing is written. For example, key work_timestamp with user 42 reads
        // work_offline_sync_success42 and, if that is true, saves the time under work_timestamp42.
        boolean success = false;
        if (NOTICE_TIMESTAMP.equals(key)) {
            success = getLastOfflineSyncSuccess(NOTICE_OFFLINE_SYNC_SUCCESS + UserId);
        } else if (WORK_TIMESTAMP.equals(key)) {
            success = getLastOfflineSyncSuccess(WORK_OFFLINE_SYNC_SUCCESS + UserId);
        }
        if (success) {
            saveLong(key + UserId, time);
        }
    }

    /**
     * Reads the key exactly as given, so callers must pass it with the user id already appended,
     * as setLastOfflineTime stores it. The fallback is 0.
     */
    public long getLastOfflineTime(String key) {
        return getLong(key, 0);
    }
}
