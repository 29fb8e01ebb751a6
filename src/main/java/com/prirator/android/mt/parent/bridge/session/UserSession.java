package com.prirator.android.mt.parent.bridge.session;

import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.bean.personcenter.UserExt;
import com.prirator.android.mt.parent.bridge.BridgeFactory;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefManager;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefUser;

/**
 * The logged-in user: education token, user id (the login name), the SDK's user record and the
 * app's profile. Each value is also saved in the user preferences, so after a restart the session
 * is read back from there on first use. clear() forgets everything.
 */
public class UserSession {

    private static volatile UserSession instance;

    private String eduToken;
    private String userId;
    private UserBase userBase;
    private UserExt userExt;

    private UserSession() {
    }

    public static UserSession getInstance() {
        if (instance == null) {
            synchronized (UserSession.class) {
                if (instance == null) {
                    instance = new UserSession();
                }
            }
        }
        return instance;
    }

    public synchronized String getEduToken() {
        if (eduToken == null) {
            eduToken = pref().getEduToken();
        }
        return eduToken;
    }

    public synchronized void setEduToken(String eduToken) {
        this.eduToken = eduToken;
        pref().setEduToken(eduToken == null ? "" : eduToken);
    }

    public synchronized String getUserId() {
        if (userId == null) {
            userId = pref().getUserId();
        }
        return userId;
    }

    public synchronized void setUserId(String userId) {
        this.userId = userId;
        pref().setUserId(userId == null ? "" : userId);
    }

    /**
     * The SDK's record of the user, or null when none is known.
     */
    public synchronized UserBase getUserBase() {
        if (userBase == null) {
            userBase = pref().getUserBase();
        }
        return userBase;
    }

    public synchronized void setUserBase(UserBase userBase) {
        this.userBase = userBase;
        pref().setUserBase(userBase);
    }

    /**
     * Saves the current user record after it was changed in place.
     */
    public synchronized void saveUserBase() {
        pref().setUserBase(userBase);
    }

    /**
     * The profile (name, relation, children), or null when none is known.
     */
    public synchronized UserExt getUserExt() {
        if (userExt == null) {
            userExt = pref().getUserExt();
        }
        return userExt;
    }

    public synchronized void saveUserExt(UserExt userExt) {
        this.userExt = userExt;
        pref().setUserExt(userExt);
    }

    /**
     * Saves the current profile after it was changed in place.
     */
    public synchronized void saveUserExt() {
        pref().setUserExt(userExt);
    }

    /**
     * Forgets the session in memory and in the preferences.
     */
    public synchronized void clear() {
        eduToken = null;
        userId = null;
        userBase = null;
        userExt = null;
        FTSharedPrefUser user = pref();
        user.setEduToken("");
        user.setUserId("");
        user.setUserBase(null);
        user.setUserExt(null);
    }

    private FTSharedPrefUser pref() {
        FTSharedPrefManager manager = (FTSharedPrefManager) BridgeFactory.getBridge(
                BridgeFactory.SHARED_PREFERENCE, MTApplication.getContext());
        return manager.getKDPreferenceUserInfo();
    }
}
