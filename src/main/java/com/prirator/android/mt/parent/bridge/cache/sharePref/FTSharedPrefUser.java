/*
 * Keeps the signed-in user's data in one preference file: account name, user id, token, login
 * state, an encrypted password, and the UserBase and UserExt objects as Gson JSON. The object
 * setters store an empty string for null, and the matching getters turn a missing or empty string
 * back into null, so null round-trips.
 */
package com.prirator.android.mt.parent.bridge.cache.sharePref;

import android.content.Context;

import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.jni.SFJniUtils;
import com.prirator.android.lib.capability.cache.BaseSharedPreference;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.mt.parent.bean.personcenter.UserExt;

import org.apache.commons.lang.StringUtils;

public class FTSharedPrefUser extends BaseSharedPreference {

    public FTSharedPrefUser(Context context, String prefName) {
        super(context, prefName);
    }

    /**
     * 加密后保存密码Md5
     */
    public void setPsd(String psdMd5) {
        // 先使用加密算法加密下md5,然后保存
        String encryptPsdStr = psdMd5;
        try {
            encryptPsdStr = SFJniUtils.encryptPsd(psdMd5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        saveString("encrypt_password", encryptPsdStr);
    }

    /**
     * Reads encrypt_password and reverses setPsd through SFJniUtils.decryptPsd. If decryption
     * throws, the stored string is returned unchanged.
     */
    public String getPsd() {
        String encryptedStr = getString("encrypt_password", "");
        String decryptedStr = encryptedStr;
        try {
            decryptedStr = SFJniUtils.decryptPsd(encryptedStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return decryptedStr;
    }

    public String getUserName() {
        return getString("account", "");
    }

    /**
     * 设置用户名
     *
     * @param userName 用户名
     */
    public void setUserName(String userName) {
        saveString("account", userName);
    }

    public UserBase getUserBase() {
        UserBase userBase = null;
        String jsonStr = getString("user_base", "");
        // A missing or empty entry, including the one setUserBase writes for null, returns null
        // without any parsing.
        if (StringUtils.isEmpty(jsonStr)) {
            return userBase;
        }
        try {
            // Malformed JSON is caught and its stack trace printed, which leaves null as the
            // result.
            userBase = GsonHelper.toType(jsonStr, UserBase.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userBase;
    }

    public void setUserBase(UserBase userBase) {
        if (userBase == null) {
            saveString("user_base", "");
            return;
        }
        String jsonStr = GsonHelper.toJson(userBase);
        saveString("user_base", jsonStr);
    }

    public UserExt getUserExt() {
        String jsonStr = getString("user_ext", "");
        if (StringUtils.isEmpty(jsonStr)) {
            return null;
        }

        // Unlike getUserBase, a parse failure here is swallowed without printing anything and
        // yields null.
        UserExt userExt = null;
        try {
            userExt = GsonHelper.toType(jsonStr, UserExt.class);
        } catch (Exception e) {
        }
        return userExt;
    }

    @Deprecated
    public String getUserId() {
        return getString("userId", "");
    }

    public void setUserId(String userId) {
        saveString("userId", userId);
    }

    public void setUserExt(UserExt userExt) {
        if (userExt == null) {
            saveString("user_ext", "");
            return;
        }
        String jsonStr = GsonHelper.toJson(userExt);
        saveString("user_ext", jsonStr);
    }

    public String getEduToken() {
        // Falls back to an empty string when no token has been saved.
        return getString("edu_token", "");
    }

    public void setEduToken(String eduToken) {
        saveString("edu_token", eduToken);
    }

    /**
     * 设置用户登录状态
     *
     * @param valueLoginInfo true:登录成功；false:登录失败
     */
    public void setLoginState(boolean valueLoginInfo) {

        saveBoolean("loginState", valueLoginInfo);
    }

    /**
     * 获取用户登录状态
     *
     * @return true:登录成功；false:登录失败
     */
    public boolean getLoginState() {
        // Falls back to false, so a fresh install counts as logged out until setLoginState(true)
        // is saved.
        return getBoolean("loginState", false);
    }


}
