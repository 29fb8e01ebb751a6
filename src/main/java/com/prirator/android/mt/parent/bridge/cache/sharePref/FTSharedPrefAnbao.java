/*
 * Stores and reads one string, the latest Anbao info, under a single key in the preference file
 * the caller names. FTSharedPrefManager opens this file as anbao_info.
 */
package com.prirator.android.mt.parent.bridge.cache.sharePref;

import android.content.Context;

import com.prirator.android.lib.capability.cache.BaseSharedPreference;

public class FTSharedPrefAnbao extends BaseSharedPreference {
    public static String NEW_SIGN_ABNORMAL = "new_sign_abnormal_id";

    public FTSharedPrefAnbao(Context context, String prefName) {
        super(context, prefName);
    }

    /**
     * 最新安包信息
     */
    public String getNewSignAbnormal() {
        // Passes null as the fallback, so callers must handle a null result when nothing has been
        // saved yet.
        return getString(NEW_SIGN_ABNORMAL, null);
    }

    /**
     * 最新安包信息
     * @param signAbnormalStr 最新安包信息
     */
    public void setNewSignAbnormal(String signAbnormalStr) {
        saveString(NEW_SIGN_ABNORMAL, signAbnormalStr);
    }
}
