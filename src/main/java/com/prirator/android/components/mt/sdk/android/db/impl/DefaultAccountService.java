package com.prirator.android.components.mt.sdk.android.db.impl;

import com.prirator.android.components.mt.sdk.android.ContextHolder;
import com.prirator.android.components.mt.sdk.android.db.DBHelper;
import com.prirator.android.components.mt.sdk.support.cache.SharedPrefLoginInfo;

/**
 * The accounts that have used the SDK on this device: their stored data and the remembered login.
 */
public class DefaultAccountService {

    /** Name of the preferences that remember the last login (for the automatic login). */
    private static final String LOGIN_PREF = "mt_sdk_login";
    private static final String KEY_LOGIN = "login";

    private static final DefaultAccountService INSTANCE = new DefaultAccountService();

    public static DefaultAccountService getInstance() {
        return INSTANCE;
    }

    private SharedPrefLoginInfo loginInfo() {
        return new SharedPrefLoginInfo(ContextHolder.getContext(), LOGIN_PREF);
    }

    /**
     * The login request (JSON of LoginData) of the account last logged in, or "" when none is remembered.
     */
    public String getRememberedLogin() {
        return loginInfo().getString(KEY_LOGIN, "");
    }

    public void rememberLogin(String loginJson) {
        loginInfo().saveString(KEY_LOGIN, loginJson);
    }

    public void forgetLogin() {
        loginInfo().saveString(KEY_LOGIN, "");
    }

    /**
     * Removes every account's data from the device: the remembered login, notifications and friends.
     */
    public void clean() {
        forgetLogin();
        DBHelper helper = DBHelper.getInstance();
        helper.getSystemNotifyDao().deleteAll();
        helper.getFriendGroupDao().deleteAll();
        helper.getFriendDao().deleteAll();
        helper.getFriendExtDao().deleteAll();
    }
}
