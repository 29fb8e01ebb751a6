/*
 * Adds no keys and only ties BaseSharedPreference to the file name it is given, which
 * FTSharedPrefManager sets to permission_info.
 */
package com.prirator.android.mt.parent.bridge.cache.sharePref;

import android.content.Context;

import com.prirator.android.lib.capability.cache.BaseSharedPreference;

public class FTSharedPrefPermission extends BaseSharedPreference {

    public FTSharedPrefPermission(Context context, String prefName) {
        super(context, prefName);
    }

}
