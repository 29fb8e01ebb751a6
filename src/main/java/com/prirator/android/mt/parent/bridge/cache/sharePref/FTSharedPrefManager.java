/*
 * Hands out one lazily built wrapper per preference file, each bound to the application context
 * captured at startup. initOnApplicationCreate must run before any getter, because every getter
 * passes mApplicationContext into the wrapper it builds on the first call and then returns that
 * same instance. clearOnApplicationQuit drops every cached wrapper and the context, so a getter
 * called afterwards builds its wrapper with a null context unless init runs again. The two clear
 * methods both target the Anbao, Electron, Permission and user files, and differ in whether they
 * first build wrappers that don't exist yet.
 */
package com.prirator.android.mt.parent.bridge.cache.sharePref;

import android.content.Context;

import com.prirator.android.mt.parent.bridge.BridgeLifeCycleListener;

public class FTSharedPrefManager implements BridgeLifeCycleListener {
    /**
     * Set only by initOnApplicationCreate and passed to every wrapper constructor below.
     */
    private Context mApplicationContext;
    private FTSharedPrefUser mFTSharedPrefUser = null;
    private FTSharedPrefSetting mFTSharedPrefSetting = null;
    private FTSharedPrefGuide mFTSharedPrefGuide = null;
    private FTSharedPrefLogin mFTSharedPrefLogin = null;
    private FTSharedPrefUpgrade mFTSharedPrefUpgrade = null;
    private FTSharedPrefDownApk mFTSharedPrefDownApk = null;
    private FTSharedPrefAnbao mFTSharedPrefAnbao = null;
    private FTSharedPrefElectron mFTSharedPrefElectron = null;
    private FTSharedPrefPermission mFTSharedPrefPermission = null;
    private FTSharedPrefUnreadcount mFTSharedPrefUnreadcount = null;
    private FTSharedPrefOfflineSync mFTSharedPrefOfflineSync = null;

    @Override
    public void initOnApplicationCreate(Context context) {
        this.mApplicationContext = context;
    }

    @Override
    public void clearOnApplicationQuit() {
        // Nulling the cached wrappers makes the next getter call construct a fresh one instead of
        // reusing the old instance.
        mFTSharedPrefUser = null;
        mFTSharedPrefSetting = null;
        mFTSharedPrefGuide = null;
        mFTSharedPrefLogin = null;
        mFTSharedPrefUpgrade = null;
        mFTSharedPrefDownApk = null;
        mFTSharedPrefAnbao = null;
        mFTSharedPrefElectron = null;
        mFTSharedPrefPermission = null;
        mFTSharedPrefUnreadcount = null;
        mFTSharedPrefOfflineSync = null;
        mApplicationContext = null;
    }

    /**
     * The file name comes from getPrefNameUserinfo, login_infos, which is a different file from
     * LOGIN_INFO, used for the login history.
     */
    public FTSharedPrefUser getKDPreferenceUserInfo() {
        if (mFTSharedPrefUser == null) {
            mFTSharedPrefUser = new FTSharedPrefUser(mApplicationContext, getPrefNameUserinfo());
        }
        return mFTSharedPrefUser;
    }

    public FTSharedPrefLogin getKDPreferenceLoginInfo() {
        if (mFTSharedPrefLogin == null) {
            mFTSharedPrefLogin = new FTSharedPrefLogin(mApplicationContext, "LOGIN_INFO");
        }
        return mFTSharedPrefLogin;
    }

    public FTSharedPrefSetting getKDPreferenceSetting() {
        if (mFTSharedPrefSetting == null) {
            mFTSharedPrefSetting = new FTSharedPrefSetting(mApplicationContext, FTSharedPrefManager.getPrefNameSetting());
        }
        return mFTSharedPrefSetting;
    }

    public FTSharedPrefGuide getKDPreferenceGuideInfo() {
        if (mFTSharedPrefGuide == null) {
            mFTSharedPrefGuide = new FTSharedPrefGuide(mApplicationContext, "guide_info");
        }
        return mFTSharedPrefGuide;
    }

    public FTSharedPrefUpgrade getKDPreferenceUpgradeInfo() {
        if (mFTSharedPrefUpgrade == null) {
            mFTSharedPrefUpgrade = new FTSharedPrefUpgrade(mApplicationContext, FTSharedPrefManager.getPrefNameUpgrade());
        }
        return mFTSharedPrefUpgrade;
    }

    public FTSharedPrefDownApk getKDPreferenceDownApkInfo() {
        if (mFTSharedPrefDownApk == null) {
            mFTSharedPrefDownApk = new FTSharedPrefDownApk(mApplicationContext, "downloadApk");
        }
        return mFTSharedPrefDownApk;
    }

    public FTSharedPrefAnbao getKDPreferenceAnbaoInfo() {
        if (mFTSharedPrefAnbao == null) {
            mFTSharedPrefAnbao = new FTSharedPrefAnbao(mApplicationContext, "anbao_info");
        }
        return mFTSharedPrefAnbao;
    }

    public FTSharedPrefElectron getKDPreferenceElectronInfo() {
        if (mFTSharedPrefElectron == null) {
            mFTSharedPrefElectron = new FTSharedPrefElectron(mApplicationContext, "electron_info");
        }
        return mFTSharedPrefElectron;
    }

    public FTSharedPrefPermission getKDPreferencePermissionInfo() {
        if (mFTSharedPrefPermission == null) {
            mFTSharedPrefPermission = new FTSharedPrefPermission(mApplicationContext, "permission_info");
        }
        return mFTSharedPrefPermission;
    }

    public FTSharedPrefUnreadcount getFTSharedPrefUnreadcount() {
        if (mFTSharedPrefUnreadcount == null) {
            mFTSharedPrefUnreadcount = new FTSharedPrefUnreadcount(mApplicationContext, FTSharedPrefManager
                            .getPrefNameUnreadCount());
        }
        return mFTSharedPrefUnreadcount;
    }

    public FTSharedPrefOfflineSync getFTSharedPrefOfflineSync() {
        if (mFTSharedPrefOfflineSync == null) {
            mFTSharedPrefOfflineSync = new FTSharedPrefOfflineSync(mApplicationContext, "offline_timestamp");
        }
        return mFTSharedPrefOfflineSync;
    }

    /**
     * Calls clear only on wrappers already built by this manager, in the order Anbao, Electron,
     * Permission, user info. A file whose wrapper was never requested is not touched.
     */
    public void clear() {
        if (mFTSharedPrefAnbao != null) {
            mFTSharedPrefAnbao.clear();
        }
        if (mFTSharedPrefElectron != null) {
            mFTSharedPrefElectron.clear();
        }
        if (mFTSharedPrefPermission != null) {
            mFTSharedPrefPermission.clear();
        }
        if (mFTSharedPrefUser != null) {
            mFTSharedPrefUser.clear();
        }
    }

    /**
     * Goes through the given manager's getters, so missing wrappers are built first and all four
     * files are cleared even if they were never opened. A null manager does nothing, and the
     * method acts on the argument rather than on this instance.
     */
    public void clear(FTSharedPrefManager manager) {
        if (manager == null) {
            return;
        }
        manager.getKDPreferenceAnbaoInfo().clear();
        manager.getKDPreferenceElectronInfo().clear();
        manager.getKDPreferencePermissionInfo().clear();
        manager.getKDPreferenceUserInfo().clear();
    }

    /**
     * Static so the file names can be read without an instance. getKDPreferenceUserInfo,
     * getKDPreferenceSetting, getKDPreferenceUpgradeInfo and getFTSharedPrefUnreadcount use these
     * four; the other getters write their file names inline.
     */
    public static String getPrefNameUserinfo() {
        return "login_infos";
    }

    public static String getPrefNameSetting() {
        return "setting";
    }

    public static String getPrefNameUpgrade() {
        return "myapk_upgrade";
    }

    public static String getPrefNameUnreadCount() {
        return "unread_info";
    }
}
