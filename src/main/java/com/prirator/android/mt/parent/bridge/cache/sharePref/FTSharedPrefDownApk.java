package com.prirator.android.mt.parent.bridge.cache.sharePref;

import android.content.Context;

import com.prirator.android.lib.capability.cache.BaseSharedPreference;

/**
 * The preferences file of the downloaded upgrade package (FTSharedPrefManager opens it as
 * downloadApk).
 */
public class FTSharedPrefDownApk extends BaseSharedPreference {

    public FTSharedPrefDownApk(Context context, String prefName) {
        super(context, prefName);
    }
}
