/*
 * Wraps one SharedPreferences file, opened in the constructor, behind typed save and get pairs.
 * Each save opens its own editor and commits with apply, so the getters see the new value at once
 * while the disk write finishes in the background.
 */
package com.prirator.android.lib.capability.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One private SharedPreferences file, named by prefName, with typed save/get helpers. Subclasses
 * add the keys of their own file.
 */
public class BaseSharedPreference {

    private final SharedPreferences mPreferences;

    public BaseSharedPreference(Context context, String prefName) {
        // MODE_PRIVATE keeps the file readable only by this app; two instances with the same
        // prefName reach the same file.
        mPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public void saveString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void saveBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void saveLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public void saveInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    /**
     * A missing key gives defValue; a key saved with another type makes the platform getter throw
     * ClassCastException.
     */
    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    /**
     * Removes every key of this file.
     */
    public void clear() {
        mPreferences.edit().clear().apply();
    }
}
