/*
 * Keeps a short history of logged-in users as a JSON array of LoginInfo under one key of a private
 * SharedPreferences file. Each method re-reads the array, and all but getLoginInfo change it and
 * write it back with commit. The end of the list holds the latest login. setLoginInfo limits the
 * history to five by calling deleteLoginInfo for the oldest entry, and updateLoginInfo moves a
 * user to the end.
 */
package com.prirator.android.mt.parent.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.parent.model.LoginInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录
 * 
 * 
 */
public class ManagerLoginInfo {
    /**
     * 获取登录列表信息
     * 
     * @return
     */
    public static List<LoginInfo> getLoginInfo(Activity context) {
        // Returns null, not an empty list, when nothing has been stored yet.
        List<LoginInfo> loginInfos = null;
        // 读取文件
        SharedPreferences sp = context.getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE);
        // 根据key读取内容
        String str = sp.getString("login_info", null);
        if (str != null) {// 不是第一次登录
            loginInfos = JSONArray.parseArray(str, LoginInfo.class);
        }

        return loginInfos;
    }

    /**
     * 设置登录名和id
     * 
     * @Title: setLoginInfo
     * @param @param userName
     * @param @param userId
     * @return void
     */
    public static void setLoginInfo(Activity context, String userName, String userId) {
        // 读取文件
        SharedPreferences sp = context.getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE);
        // 根据key读取内容
        String str = sp.getString("login_info", null);
        List<LoginInfo> loginInfos = null;
        if (str == null) {// 第一次登录构建对象
            loginInfos = new ArrayList<LoginInfo>();
        } else {// 不是第一次登录
            loginInfos = JSONArray.parseArray(str, LoginInfo.class);
            // 1. 看登录成功的用户是不是已经有 个人的登录信息，如果有，先移除
            // 2. 判断登录记录是不是已经达到5条
            // 3. 如果不足5条 直接在集合中加入
            // 4. 如果达到5条 将index 0 数据remove

            for (int i = 0; i < loginInfos.size(); i++) {
                LoginInfo loginInfo = loginInfos.get(i);
                if (loginInfo.getUserId().equals(userId)) {
                    loginInfos.remove(i);
                }
            }

            // When the list is full, the entry at index 0 is the oldest and is dropped.
            // deleteLoginInfo re-reads and rewrites the stored array, and its result replaces the
            // in-memory list. For example, stored A,B,C,D,E with new user F gives B,C,D,E,F, while
            // logging C in again gives A,B,D,E,C with no deletion.
            if (loginInfos.size() >= 5) {// 4
                loginInfos = deleteLoginInfo(context, loginInfos.get(0).getUserId());

            }

        }

        LoginInfo info = new LoginInfo();
        info.setUserName(userName);
        info.setUserId(userId);
        // The new entry always goes last, which marks it as the most recent.
        loginInfos.add(info);

        SharedPreferences.Editor edit = sp.edit();
        edit.putString("login_info", JSONObject.toJSONString(loginInfos));
        // commit writes synchronously, so the history is saved before the method returns.
        edit.commit();
    }

    /**
     * 删除登录信息
     * 
     * @Title: deleteLoginInfo
     * @param @param context
     * @param @param userId 要删除的用户id
     * @return List<LoginInfo> 删除后的登录列表
     */
    public static List<LoginInfo> deleteLoginInfo(Activity context, String userId) {
        // 读取文件
        SharedPreferences sp = context.getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE);
        // 根据key读取内容
        String str = sp.getString("login_info", null);
        // Expects a list to be stored already. The array is rewritten even when no entry has the
        // given id.
        List<LoginInfo> loginInfos = JSONArray.parseArray(str, LoginInfo.class);
        for (int i = 0; i < loginInfos.size(); i++) {
            LoginInfo loginInfo = loginInfos.get(i);
            if (loginInfo.getUserId().equals(userId)) {
                loginInfos.remove(i);
            }
        }

        SharedPreferences.Editor edit = sp.edit();
        edit.putString("login_info", JSONObject.toJSONString(loginInfos));
        edit.commit();
        return loginInfos;
    }

    /**
     * 更新指定用户的登录记录，并将其移到列表末尾
     * 
     * @Title: updateLoginInfo
     * @param @param context
     * @param @param userName
     * @param @param userId
     * @return void
     */
    public static void updateLoginInfo(Activity context, String userName, String userId) {
        // 读取文件
        SharedPreferences sp = context.getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE);
        // 根据key读取内容
        String str = sp.getString("login_info", null);
        List<LoginInfo> loginInfos = JSONObject.parseArray(str, LoginInfo.class);
        for (int i = 0; i < loginInfos.size(); i++) {
            LoginInfo loginInfo = loginInfos.get(i);
            // A matching entry is replaced by a new object with the given name and appended at the
            // end, so that user becomes the latest. When nothing matches, the list is written back
            // unchanged.
            if (loginInfo.getUserId().equals(userId)) {
                loginInfos.remove(i);
                loginInfo = new LoginInfo();
                loginInfo.setUserId(userId);
                loginInfo.setUserName(userName);
                loginInfos.add(loginInfo);
            }
        }

        SharedPreferences.Editor edit = sp.edit();
        edit.putString("login_info", JSONObject.toJSONString(loginInfos));
        edit.commit();
    }

}
