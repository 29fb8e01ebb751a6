package com.prirator.android.mt.parent.bridge.cache.sharePref;

import android.content.Context;

import com.prirator.android.lib.capability.cache.BaseSharedPreference;

/**
 * The app-upgrade preferences file (FTSharedPrefManager opens it as myapk_upgrade).
 */
public class FTSharedPrefUpgrade extends BaseSharedPreference {

    public FTSharedPrefUpgrade(Context context, String prefName) {
        super(context, prefName);
    }
}
