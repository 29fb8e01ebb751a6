/*
 * Adds no keys of its own and only binds BaseSharedPreference to the file name it is given, which
 * FTSharedPrefManager sets to electron_info.
 */
package com.prirator.android.mt.parent.bridge.cache.sharePref;

import android.content.Context;

import com.prirator.android.lib.capability.cache.BaseSharedPreference;

/**
 * Electronic
 */
public class FTSharedPrefElectron extends BaseSharedPreference {

    public FTSharedPrefElectron(Context context, String prefName) {
        super(context, prefName);
    }

}
