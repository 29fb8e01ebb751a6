/*
 * Ties a login-info preference store to a given context and user id; all storage logic comes from
 * BaseSharedPreference.
 */
package com.prirator.android.components.mt.sdk.support.cache;

import android.content.Context;

import com.prirator.android.lib.capability.cache.BaseSharedPreference;

/**
 * 记录登录信息 sharedPreference
 */
public class SharedPrefLoginInfo extends BaseSharedPreference {

    public SharedPrefLoginInfo(Context _context, String userId) {
        super(_context, userId);
    }
}
